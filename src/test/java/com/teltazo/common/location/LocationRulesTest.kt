/*
 * Robolectric tests cover LocationComparer's choice between two fixes and
 * LocationProviderChecker's start-up check against shadowed location, connectivity and wifi
 * services. They also test GoogleElevationApi.getAltitude against a loopback ElevationServer that
 * Host starts from a table of points. initialCheck reports one state, and the test clears the
 * failing conditions one at a time to show the order they are checked in. The server field is
 * shared by serve() and the @After method, which stops the server the last serve() started.
 */
package com.teltazo.common.location

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import com.teltazo.EggTimerPro.Host
import elevation.ElevationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class LocationRulesTest {

    /**
     * A fix from the gps provider with only its time in milliseconds and its accuracy radius in
     * meters set.
     */
    private fun fix(time: Long, accuracy: Float) = Location("gps").apply { this.time = time; this.accuracy = accuracy }

    @Test
    fun aMoreAccurateFixWinsUnlessItIsOverAMinuteOlder() {
        val old = fix(100000, 50f)
        // With no current fix, any new fix is better; a null new fix never is.
        assertTrue(LocationComparer.isBetterLocation(null, old))
        assertFalse(LocationComparer.isBetterLocation(old, null))
        // A fix 1 s newer and more accurate wins, and one 30 s older but more accurate still wins.
        // One 90 s older loses even though it is more accurate, and one 100 s newer with the same
        // 50 m accuracy loses.
        assertTrue(LocationComparer.isBetterLocation(old, fix(101000, 10f)))
        assertTrue(LocationComparer.isBetterLocation(old, fix(70000, 10f)))
        assertFalse(LocationComparer.isBetterLocation(old, fix(10000, 10f)))
        assertFalse(LocationComparer.isBetterLocation(old, fix(200000, 50f)))
    }

    @Test
    fun initialCheckReportsTheFirstFailingCheckInItsOrder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val locationManager = activity.getSystemService(LocationManager::class.java)
        val locations = shadowOf(locationManager)
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        val wifi = activity.getSystemService(WifiManager::class.java)
        val checker = LocationProviderChecker(locationManager)
        fun wifiInfo(connected: Boolean) = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected)

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // Both providers off gives NoProvider; with only GPS on, the check reports OnlyGps.
        assertEquals(LocationProviderState.NoProvider, checker.initialCheck(activity))
        assertFalse(checker.isProviderAvailable())
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertEquals(LocationProviderState.OnlyGps, checker.initialCheck(activity))

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertEquals(listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER), checker.getProvider())
        Settings.System.putInt(activity.contentResolver, Settings.System.AIRPLANE_MODE_ON, 1)
        wifi.isWifiEnabled = false
        // Airplane mode is reported although wifi is off too, so airplane mode is checked before
        // wifi.
        assertEquals(LocationProviderState.AirplaneMode, checker.initialCheck(activity))
        Settings.System.putInt(activity.contentResolver, Settings.System.AIRPLANE_MODE_ON, 0)
        connectivity.setActiveNetworkInfo(null)
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo(true))
        // Wifi disabled gives WifiOff, even with a connected wifi network registered.
        assertEquals(LocationProviderState.WifiOff, checker.initialCheck(activity))
        wifi.isWifiEnabled = true
        // Wifi enabled with no active network gives NoNetworkConnection; an active connected wifi
        // network then gives Ok.
        assertEquals(LocationProviderState.NoNetworkConnection, checker.initialCheck(activity))
        connectivity.setActiveNetworkInfo(wifiInfo(true))
        assertEquals(LocationProviderState.Ok, checker.initialCheck(activity))
    }

    private var server: ElevationServer? = null

    private fun serve(vararg points: DoubleArray) {
        server = Host.serveElevation(*points)
    }

    @After
    fun stopServer() = Host.stopElevation(server)

    @Test
    fun elevationIsReadFromTheAnswerOrIsNullWithoutOne() {
        serve(doubleArrayOf(27.99, 86.93, 8729.5), doubleArrayOf(47.0, 11.0, 1608.6))
        // getAltitude takes longitude first: (86.9, 28.0) asks for latitude 28.0 and longitude
        // 86.9, and the server answers with its nearest row, 27.99, 86.93, 8729.5 m.
        assertEquals(8729.5, GoogleElevationApi.getAltitude(86.9, 28.0)!!, 0.0)
        assertEquals(1608.6, GoogleElevationApi.getAltitude(11.5, 46.5)!!, 0.0)
        server!!.stop()

        // With an empty table the server answers ZERO_RESULTS, which getAltitude reads as null.
        serve()
        assertNull(GoogleElevationApi.getAltitude(11.0, 47.0))
        server!!.stop()
        // the service down
        assertNull(GoogleElevationApi.getAltitude(11.0, 47.0))
    }
}
