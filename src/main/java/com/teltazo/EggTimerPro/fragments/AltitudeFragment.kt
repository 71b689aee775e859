/*
 * Lets the user set the altitude kept in the shared settings, either with plus and minus buttons
 * (tap, or hold to repeat), with a seek bar, or from a bound location service, and shows the
 * matching landscape image and boiling point. Between onStart and onStop the fragment is bound to
 * LocationService. Once connected, a background thread polls the service every 200 ms and posts
 * view updates to the main thread through handler. Each altitude change is written to Settings and
 * reported to the host activity through INotifyChanged. The GPS button checks location permission
 * first, then starts or stops the service, and shows a toast with a settings shortcut when no
 * suitable provider is available.
 */
package com.teltazo.EggTimerPro.fragments

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Parcelable
import android.support.v4.app.ActivityCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.github.johnpersano.supertoasts.SuperActivityToast
import com.github.johnpersano.supertoasts.SuperToast
import com.github.johnpersano.supertoasts.util.OnClickWrapper
import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.model.AltitudeUnit
import com.teltazo.EggTimerPro.model.LocationState
import com.teltazo.EggTimerPro.model.Settings
import com.teltazo.EggTimerPro.model.TemperatureUnit
import com.teltazo.EggTimerPro.services.LocationService
import com.teltazo.common.location.LocationProviderChecker
import com.teltazo.common.location.LocationProviderState
import com.teltazo.common.util.L

class AltitudeFragment : Fragment(), View.OnClickListener {

    /**
     * The host activity must implement this, since onAttach casts to it. After each altitude
     * change from the buttons, the seek bar or the service, it receives the string "Altitude".
     */
    interface INotifyChanged {
        fun propertyChanged(property: String)
    }

    /**
     * Assigned in onCreateView. Every view lookup goes through it with !!, so the view-touching
     * methods are only usable after the layout has been inflated.
     */
    internal var fragmentView: View? = null

    /**
     * Handler() binds to the looper of the thread that builds the fragment. Runnables posted here
     * from the polling thread therefore run on that thread, not on the poller.
     */
    private val handler = Handler()
    /**
     * Kept so that startUILocationUpdateThread does not start a second poller while one is still
     * alive.
     */
    private var uiUpdateThread: Thread? = null
    private var activityCallback: INotifyChanged? = null
    private var serviceConnection: ServiceConnection? = null
    internal var locationService: LocationService? = null
    private var settings: Settings? = null
    /**
     * Set by a long press and cleared on ACTION_UP or ACTION_CANCEL. RepeatUpdater keeps
     * rescheduling itself only while one of these two flags is true.
     */
    private var autoIncrement: Boolean = false
    private var autoDecrement: Boolean = false
    private val repeatUpdateHandler = Handler()
    /**
     * This is the delay in milliseconds between repeated steps. At 50 ms, holding a button moves
     * the altitude about 20 m per second.
     */
    private val REPEAT_DELAY = 50
    /**
     * Request code that onRequestPermissionsResult matches, so it reacts only to its own location
     * permission request.
     */
    private val LOCATION_PERMISSION_REQUEST = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = EggTimerApp.getSettings()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        settings = EggTimerApp.getSettings()
        fragmentView = inflater.inflate(R.layout.fragment_altitude, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEventHandler()
    }

    /**
     * Binding here and unbinding in onStop keeps the service connection tied to the visible
     * lifetime.
     */
    override fun onStart() {
        super.onStart()
        initLocationServiceConnection()
    }

    override fun onStop() {
        unbindService()
        super.onStop()
    }

    private fun setEventHandler() {
        // Because onLongClick returns false, the long press is not consumed. Android therefore
        // also delivers the normal click on release, which adds one more step after the repeat
        // stops.
        fragmentView!!.findViewById<View>(R.id.buttonPlus).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(arg0: View): Boolean {
                autoIncrement = true
                repeatUpdateHandler.post(RepeatUpdater())
                return false
            }
        })

        // Returning false leaves the event unconsumed, so long-press and click detection still
        // work. This listener only clears the repeat flag.
        fragmentView!!.findViewById<View>(R.id.buttonPlus).setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) && autoIncrement) {
                    autoIncrement = false
                }
                return false
            }
        })

        fragmentView!!.findViewById<View>(R.id.buttonMinus).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(arg0: View): Boolean {
                autoDecrement = true
                repeatUpdateHandler.post(RepeatUpdater())
                return false
            }
        })

        fragmentView!!.findViewById<View>(R.id.buttonMinus).setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) && autoDecrement) {
                    autoDecrement = false
                }
                return false
            }
        })

        fragmentView!!.findViewById<View>(R.id.buttonPlus).setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                // Steps from the rounded stored meters. For example, 120.6 m rounds to 121, so
                // setAltitude receives 122.
                setAltitude(Math.round(settings!!.getAltitude(AltitudeUnit.Meter)) + 1L)
            }
        })

        fragmentView!!.findViewById<View>(R.id.buttonMinus).setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                setAltitude(Math.round(settings!!.getAltitude(AltitudeUnit.Meter)) - 1L)
            }
        })


        // The seek bar works in the currently selected display unit, not always in meters.
        fragmentView!!.findViewById<SeekBar>(R.id.editAltitude).setOnSeekBarChangeListener(altitudeChanged)

        // Fills the bar, landscape image and label from the stored settings before any input
        // arrives.
        setAltitude(true)

        fragmentView!!.findViewById<ImageButton>(R.id.imageButtonGps).setOnClickListener(this)
    }

    private fun initLocationServiceConnection() {
        // A new connection is created on every onStart. When the service connects, the polling
        // thread is started, which returns at once unless the service is running.
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, binder: IBinder) {
                locationService = (binder as LocationService.LocationServiceBinder).getService()
                startUILocationUpdateThread()
                L.debug("Connected to Location Service.")
            }

            override fun onServiceDisconnected(className: ComponentName) {
                locationService = null
                L.debug("Location Service disconnected")
            }
        }

        // BIND_AUTO_CREATE creates the service if it is not running yet. Being bound does not by
        // itself make isRunning true.
        activity!!.bindService(Intent(activity, LocationService::class.java),
                serviceConnection, Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Clearing locationService makes the polling loop end and makes updateGPSViews skip its work
     * until the next connection.
     */
    private fun unbindService() {
        if (serviceConnection != null) {
            activity!!.unbindService(serviceConnection!!)
            locationService = null
        }
    }

    /**
     * Synchronized on the fragment, so the alive-check and the start of a new thread happen as one
     * step.
     */
    @Synchronized
    private fun startUILocationUpdateThread() {
        L.debug("UI Thread state: " + uiUpdateThread)
        if (uiUpdateThread != null) {
            if (uiUpdateThread!!.isAlive) return
        }

        // The thread first starts the pulsing GPS animation, then polls while the service runs.
        // Afterwards it stops the animation and posts one final update, so the icon shows the end
        // state.
        uiUpdateThread = Thread(object : Runnable {
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        val animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_button)
                        fragmentView!!.findViewById<ImageView>(R.id.imageButtonGps).startAnimation(animation)
                        L.debug("start animation")
                    }
                })
                // Polls every 200 ms while the service runs. Views are only touched through the
                // handler, on the main thread. The loop ends once the service stops or is
                // disconnected or unbound.
                while (locationService?.isRunning == true) {
                    try {
                        Thread.sleep(200)
                    } catch (e: Exception) {
                        L.error(e.toString())
                    }

                    handler.post(object : Runnable {
                        override fun run() {
                            updateGPSViews()
                        }
                    })
                }

                handler.post(object : Runnable {
                    override fun run() {
                        fragmentView!!.findViewById<ImageView>(R.id.imageButtonGps).clearAnimation()
                        L.debug("animation stopped")
                    }
                })

                handler.post(object : Runnable {
                    override fun run() {
                        updateGPSViews()
                    }
                })
            }
        })

        uiUpdateThread!!.start()
    }

    /**
     * Maps the service state to the GPS icon and, once a location exists, copies its altitude.
     * When an inaccurate fix remains after the service has stopped, it shows the neutral icon and
     * a toast that links to location settings. A NullPointerException, such as one from a missing
     * altitude, is only logged.
     */
    internal fun updateGPSViews() {
        try {
            val button = fragmentView!!.findViewById<ImageButton>(R.id.imageButtonGps)
            if (locationService != null) {
                when (locationService!!.getState()) {
                    LocationState.ValidLocation -> {
                        button.setImageResource(R.drawable.gps_online)
                        // toLong truncates rather than rounds, so 342.9 m becomes 342, unlike the
                        // button steps.
                        setAltitude(locationService!!.altitudeInMeters!!.toLong())
                    }
                    LocationState.FoundButNotAccurate -> {
                        setAltitude(locationService!!.altitudeInMeters!!.toLong())
                        if (locationService != null && !locationService!!.isRunning) {
                            button.setImageResource(R.drawable.gps_neutral)
                            showToastWithAction(getString(R.string.inaccurateAltitude), "android.settings.LOCATION_SOURCE_SETTINGS")
                        } else {
                            button.setImageResource(R.drawable.gps_searching)
                        }
                    }
                    LocationState.NoLocationFound -> {
                        if (!locationService!!.isRunning) {
                            button.setImageResource(R.drawable.gps_error)
                        } else
                            button.setImageResource(R.drawable.gps_searching)
                        button.setImageResource(R.drawable.gps_neutral)
                    }
                }
            }
        } catch (e: NullPointerException) {
            L.error("Nullpointer exception on updating UI" + e)
        }
    }

    /**
     * Ignores null, negative values and values equal to the rounded stored meters. So stepping
     * down from a stored 0.4 m, which gives -1, is rejected. Repeated polls of an unchanged
     * altitude cause no callback. A value that passes is stored in meters, reported, and the bar
     * is repositioned.
     */
    private fun setAltitude(altitude: Long?) {
        if (altitude != null && altitude >= 0 && altitude != Math.round(settings!!.getAltitude(AltitudeUnit.Meter))) {
            settings!!.setAltitude(altitude.toDouble(), AltitudeUnit.Meter)
            activityCallback!!.propertyChanged("Altitude")
            setAltitude(true)
        }
    }

    /**
     * Refreshes the image and label. With setProgress true it also moves the bar; the seek bar
     * listener passes false, so the bar is not reset while the user drags it.
     */
    private fun setAltitude(setProgress: Boolean) {
        val bar = fragmentView!!.findViewById<SeekBar>(R.id.editAltitude)
        if (setProgress) {
            // The max is raised first so that setProgress is not clamped by an old, smaller max,
            // for example one set in meters before the unit changed to feet. Setting the real
            // limit afterwards clamps the progress if it is higher.
            bar.setMax(100000)
            bar.setProgress(Math.round(settings!!.altitudeCurrentUnit).toInt())
            bar.setMax(Math.round(settings!!.getAltitudeUpperLimit(settings!!.altitudeUnit)).toInt())
        }
        // Picks one of three landscape images from the band this call returns. Any other value
        // leaves the current image unchanged.
        when (settings!!.getAltitudeBorderLimit(settings!!.altitudeCurrentUnit, settings!!.altitudeUnit)) {
            0 -> fragmentView!!.findViewById<ImageView>(R.id.imageAltitude).setImageResource(R.drawable.landscape1)
            1 -> fragmentView!!.findViewById<ImageView>(R.id.imageAltitude).setImageResource(R.drawable.landscape2)
            2 -> fragmentView!!.findViewById<ImageView>(R.id.imageAltitude).setImageResource(R.drawable.landscape3)
        }

        // Rounds to one decimal. For example, 99.67 becomes 996.7, rounds to 997, then divides to
        // 99.7.
        var boilingPoint = ((Math.round(settings!!
                .getBoilingPoint(settings!!
                        .temperatureUnit) * 10) / 10.0)).toString() + " "

        boilingPoint += if (settings!!.temperatureUnit === TemperatureUnit.Celsius)
            resources.getString(R.string.degreeCelsius)
        else
            resources.getString(R.string.degreeFahrenheit)

        // The format string chosen by unit receives the rounded altitude as an Int and the boiling
        // point text with its unit sign.
        fragmentView!!.findViewById<TextView>(R.id.labelAltitude).text = String
                .format(
                        if (settings!!.altitudeUnit === AltitudeUnit.Meter)
                            resources.getString(R.string.altitudeMeter)
                        else
                            resources.getString(R.string.altitudeFeet),
                        Math.round(settings!!.altitudeCurrentUnit).toInt(),
                        boilingPoint)
    }

    /**
     * Only user drags write to settings. Calls to setProgress in setAltitude(true) arrive with
     * fromUser false, so refreshing the bar does not feed back into settings. The progress is
     * stored in the current altitudeUnit.
     */
    private val altitudeChanged: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {

        override fun onStopTrackingTouch(seekBar: SeekBar) {}

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int,
                                       fromUser: Boolean) {
            if (fromUser) {
                settings!!.setAltitude(progress.toDouble(), settings!!.altitudeUnit)
                setAltitude(false)
                activityCallback!!.propertyChanged("Altitude")

            }
        }
    }


    /**
     * Shows an 8-second toast whose edit button opens the settings screen named by intentAction.
     * When intentAction is empty, the button does nothing.
     */
    private fun showToastWithAction(text: String, intentAction: String) {

        val superActivityToast = SuperActivityToast(activity, SuperToast.Type.BUTTON)
        superActivityToast.setDuration(8000)
        superActivityToast.setText(text)
        superActivityToast.setTextSize(SuperToast.TextSize.EXTRA_SMALL)

        superActivityToast.setBackground(SuperToast.Background.BLACK)
        superActivityToast.setButtonIcon(SuperToast.Icon.Dark.EDIT, getString(R.string.toastEditButton))

        val mOnClickWrapper = OnClickWrapper("superactivitytoast",
                object : SuperToast.OnClickListener {
                    override fun onClick(view: View?, parcelable: Parcelable?) {

                        // The app-details screen is opened explicitly, through the system settings
                        // component with a package URI that names this app.
                        if (intentAction == "android.settings.APPLICATION_DETAILS_SETTINGS") {
                            //open app settings
                            val appDetail = ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails")
                            val intent1 = Intent().apply {
                                action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                data = Uri.parse("package:" + activity!!.packageName)
                                component = appDetail
                            }
                            startActivity(intent1)
                        } else if (intentAction != "") {
                            val intent = Intent(intentAction)
                            startActivity(intent)
                        }
                    }
                }
        )


        superActivityToast.setOnClickWrapper(mOnClickWrapper)
        superActivityToast.show()
    }

    /**
     * Each run moves the altitude by one meter and posts a fresh instance after REPEAT_DELAY. The
     * chain ends on the first run after both flags are cleared. Increment wins if both flags are
     * set.
     */
    inner class RepeatUpdater : Runnable {
        override fun run() {
            if (autoIncrement) {
                setAltitude(Math.round(settings!!.getAltitude(AltitudeUnit.Meter)) + 1L)
                repeatUpdateHandler.postDelayed(RepeatUpdater(), REPEAT_DELAY.toLong())
            } else if (autoDecrement) {
                setAltitude(Math.round(settings!!.getAltitude(AltitudeUnit.Meter)) - 1L)
                repeatUpdateHandler.postDelayed(RepeatUpdater(), REPEAT_DELAY.toLong())
            }
        }
    }


    /**
     * Maps a provider problem to a message and a settings action. WifiOff and NoNetworkConnection
     * keep the Wi-Fi settings default. Any other state gets empty text and an empty action, so its
     * toast button is inert.
     */
    private fun prepareToast(state: LocationProviderState) {

        var text = ""
        var intentAction = "android.settings.WIFI_SETTINGS"
        when (state) {
            LocationProviderState.OnlyGps -> {
                text = getText(R.string.onlyGPS).toString()
                intentAction = "android.settings.LOCATION_SOURCE_SETTINGS"
            }
            LocationProviderState.NoProvider -> {
                text = getText(R.string.noProvider).toString()
                intentAction = "android.settings.LOCATION_SOURCE_SETTINGS"
            }
            LocationProviderState.AirplaneMode -> {
                text = getString(R.string.airplaneModeOn)
                intentAction = "android.settings.AIRPLANE_MODE_SETTINGS"
            }
            LocationProviderState.WifiOff -> text = getString(R.string.wifiOff)
            LocationProviderState.NoNetworkConnection -> text = getString(R.string.noNetwork)
            else -> intentAction = ""
        }

        showToastWithAction(text, intentAction)
    }

    /**
     * Does nothing until the service is bound. Stopping the service ends the polling loop on its
     * next check. When no provider exists, the service is not started and only the icon is
     * refreshed.
     */
    private fun gpsClick() {
        //toggle gps active
        if (locationService != null) {
            if (locationService!!.isRunning) {
                // disable
                locationService!!.stop()
            } else {
                // enable
                val locationProviderChecker = LocationProviderChecker(activity!!
                        .getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                val state = locationProviderChecker.initialCheck(activity!!)
                if (state != LocationProviderState.Ok) {
                    prepareToast(state)
                }

                if (state != LocationProviderState.NoProvider) {
                    locationService!!.start()
                    startUILocationUpdateThread()
                } else {
                    updateGPSViews()
                }
            }
        }
    }

    /**
     * The cast fails unless the host implements INotifyChanged. The failure is rethrown with a
     * message naming the activity.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            activityCallback = activity as INotifyChanged
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement INotifyChanged")
        }

    }

    override fun onDetach() {
        super.onDetach()
        activityCallback = null
    }

    /**
     * A grant goes straight into gpsClick, as if the GPS button had been pressed again. On Android
     * M and later, a denial where no rationale should be shown gets a toast that leads to this
     * app's details screen, where the permission can be turned on.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gpsClick()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showToastWithAction(getString(R.string.locationPermissionDenied),
                        "android.settings.APPLICATION_DETAILS_SETTINGS")
            }
        }
    }

    /**
     * Permission is requested only when neither fine nor coarse location is granted, and the
     * request asks only for fine location. The click then stops here; gpsClick runs later from
     * onRequestPermissionsResult if the permission is granted.
     */
    override fun onClick(v: View) {
        if (v == fragmentView!!.findViewById<View>(R.id.imageButtonGps)) {
            if (ActivityCompat.checkSelfPermission(this.activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this.activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //request locationPermission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
                }
                return
            }

            gpsClick()
        }
    }

}
