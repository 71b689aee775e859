/*
 * Finds the device's position and altitude for bound clients, polling on a background thread.
 * start() registers an empty listener with the GPS and network providers, then a thread polls
 * last-known fixes once a second for up to two minutes. For each fix it takes the altitude from
 * the fix or from the elevation service, until a fix is both accurate and recent. getState reports
 * the outcome, and stop() or onDestroy ends the search. isRunning, search and the result fields
 * are shared between callers and the polling thread, and the search counter keeps a stale thread
 * from touching a newer search.
 */
package com.teltazo.EggTimerPro.services

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.IBinder
import android.support.v4.app.ActivityCompat

import com.teltazo.EggTimerPro.model.LocationState
import com.teltazo.common.location.DummyLocationObserver
import com.teltazo.common.location.GoogleElevationApi
import com.teltazo.common.location.LocationComparer
import com.teltazo.common.location.LocationProviderChecker
import com.teltazo.common.util.L

import java.util.Date

class LocationService : Service() {

    /**
     * Created in onCreate, so getNewLocation's !! relies on onCreate having run first.
     */
    private var providerChecker: LocationProviderChecker? = null

    lateinit var locationManager: LocationManager

    private val binder = LocationServiceBinder()

    /**
     * Set by reset, and cleared by stop or by the polling thread when it ends; it is volatile so
     * the thread sees stop() at its next loop check.
     */
    @Volatile var isRunning = false
        private set

    /** Counts the searches, so a polling thread left from an earlier one ends quietly. */
    @Volatile private var search = 0

    /**
     * Fix from the previous poll, or null; new candidates must beat it through LocationComparer,
     * and isLocationPerfect tests its accuracy and age.
     */
    private var lastLocation: Location? = null

    /**
     * Latched: once true it stays true until reset starts a new search.
     */
    private var isLocationPerfect = false

    /**
     * Rounded altitude of the latest usable fix; when it is non-null but the fix is not accurate
     * enough, getState reports FoundButNotAccurate.
     */
    var altitudeInMeters: Int? = null
        private set

    /**
     * Loose limits (15 min, 1000 m) filter candidates in getNewLocation, tight ones (1 min, 100 m)
     * decide isLocationPerfect, and MAX_CHECK_TIME caps polling.
     */
    private val MAX_AGE_IN_MINUTES = 15
    private val MAX_ACCURACY_IN_METER = 1000
    private val MIN_ACCURACY_IN_METER = 100
    private val MIN_AGE_IN_MINUTES = 1
    private val MAX_CHECK_TIME = 2  // in minutes

    private val locationObserver = DummyLocationObserver()

    companion object {
        // Kept in the companion so it outlives a destroyed instance and reaches the next
        // instance's onBind in the same process.
        private var wasRunning = false
    }

    /**
     * Checks the perfect case first; calling isLocationPerfect may latch the flag as a side
     * effect.
     */
    fun getState(): LocationState {
        return when {
            isLocationPerfect() -> LocationState.ValidLocation
            altitudeInMeters != null -> LocationState.FoundButNotAccurate
            else -> LocationState.NoLocationFound
        }
    }

    /**
     * Enabled providers are tried GPS first, and any later provider whose fix also passes replaces
     * the earlier one. Example: a 5-minute-old, 50 m fix passes if it beats lastLocation.
     */
    private fun getNewLocation(): Location? {

        var bestLocation : Location? = null

        for(provider in providerChecker!!.getProvider()){

            // Permission is rechecked per provider, and without it the fix found so far is
            // returned (null if none yet).
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return bestLocation
            }
            val location = locationManager.getLastKnownLocation(provider)
            logLocation(location)
            if(location != null
                    && location.accuracy < MAX_ACCURACY_IN_METER
                    && location.time > Date().time - MAX_AGE_IN_MINUTES * 1000 * 60
                    && LocationComparer.isBetterLocation(lastLocation, location)){
                bestLocation = location
            }
        }

        if (bestLocation != null) {
            L.debug("getNewLocation Altitude: " + bestLocation.altitude)
        }
        return bestLocation
    }

    override fun onCreate() {
        super.onCreate()

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        providerChecker = LocationProviderChecker(locationManager)
    }

    override fun onDestroy() {

        // Remembers whether a search was in progress so onBind can restart it, then ends it.
        wasRunning = isRunning
        stop()

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Marks a search running and clears every result before the new thread starts.
     */
    private fun reset(){
        isRunning = true
        isLocationPerfect = false
        lastLocation = null
        altitudeInMeters = null
    }

    /**
     * Returns false without location permission, so getLocation starts nothing. Zero minimum time
     * and distance ask for updates as often as the providers give them.
     */
    private fun requestLocationUpdates(): Boolean {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationObserver)
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationObserver)

        return true
    }

    /**
     * Synchronized on the service, like stop and the thread's cleanup block. Updates are requested
     * before the isRunning check, so a call during a search requests them again but starts no
     * second thread.
     */
    @Synchronized private fun getLocation() {
        if (!requestLocationUpdates()) return

        if (isRunning) return

        reset()
        // A thread whose number is no longer current stops looping and leaves isRunning and the
        // listener alone.
        val thisSearch = ++search

        val startTime = Date()
        val t = object: Thread(){
            override fun run() {

                // Ends on a perfect fix, on stop, on a newer search, or after 2 * 60 * 1000 =
                // 120000 ms.
                while(!isLocationPerfect() && isRunning && thisSearch == search && Date().time - startTime.time < MAX_CHECK_TIME * 60 * 1000){

                    val location = getNewLocation()
                    if (location != null) {

                        // An altitude of exactly 0.0 counts as missing and goes to the network
                        // lookup, which blocks this background thread.
                        if(location.hasAltitude() && location.altitude != 0.0){
                            altitudeInMeters = Math.round(location.altitude).toInt()
                        }
                        else{
                            try {
                                val altitude = GoogleElevationApi.getAltitude(location.longitude, location.latitude)
                                if (altitude != null) {
                                    altitudeInMeters = Math.round(altitude).toInt()
                                }
                            } catch (e: Exception) {
                                L.error("error on retrieving altitude via API: $e")
                            }
                        }
                    }
                    // Stored even when null, so on the next pass any fix that passes the filters
                    // is accepted.
                    lastLocation = location

                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        L.error(e.toString())
                    }
                }
                L.debug("getLocation status: running =" + isRunning +
                        " isLocationPerfect = " + isLocationPerfect())

                // Runs however the loop ended, clearing the flag and unregistering the listener,
                // unless a newer search owns them.
                synchronized(this@LocationService) {
                    if (thisSearch == search) {
                        isRunning = false
                        removeUpdates()
                    }
                }
            }
        }
        t.start()
    }

    /**
     * Evaluated only while running, with an altitude known and not yet latched; otherwise the
     * stored flag is returned. Example: a 30-second-old, 80 m fix gives true; a 150 m fix gives
     * false and is rechecked next call.
     */
    private fun isLocationPerfect() :Boolean {

        if(isRunning && !isLocationPerfect && altitudeInMeters != null) {
            isLocationPerfect = lastLocation?.run {
                accuracy < MIN_ACCURACY_IN_METER
                        && time > Date().time - MIN_AGE_IN_MINUTES * 1000 * 60
            } ?: false
        }

        return isLocationPerfect
    }

    private fun logLocation(location: Location?){
        if (location != null){
            L.debug("Provider: ${location.provider} acc ${location.accuracy} acc "+
                    Date(location.time).toString() + " long ${location.longitude} lat ${location.latitude} alt ${location.altitude}")
        }
    }

    /**
     * Does not change search, so the polling thread ends at its next check and its cleanup still
     * runs.
     */
    @Synchronized
    fun stop(){
        isRunning = false
        removeUpdates()
    }

    /**
     * Without permission nothing is removed.
     */
    private fun removeUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        locationManager.removeUpdates(locationObserver)
    }

    @Synchronized
    fun start() {
        getLocation()
    }

    /**
     * Restarts a search the previous instance was running when destroyed; clearing wasRunning
     * means only the first bind restarts it.
     */
    override fun onBind(intent: Intent): IBinder? {
        if(wasRunning) {
            start()
            wasRunning = false
        }
        return binder
    }

    /**
     * Hands in-process clients the service instance itself.
     */
    inner class LocationServiceBinder : Binder() {
        fun getService() : LocationService = this@LocationService
    }
}
