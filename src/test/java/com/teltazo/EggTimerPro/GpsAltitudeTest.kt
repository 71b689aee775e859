/*
 * Tests the GPS altitude lookup on the timer screen: the permission request, the provider and
 * network checks with their toasts, the search run by the app's location service, and how its
 * result changes the stored altitude, the GPS button's image and the labels. Each test starts a
 * new process and an elevation server, serving latitude, longitude and elevation triples, which
 * the teardown stops again. Searches run on real threads, so the helpers alternate idling the main
 * looper with real sleeps until the service stops or a toast or value appears.
 */
package com.teltazo.EggTimerPro

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.teltazo.EggTimerPro.activities.EggTimerPro
import com.teltazo.EggTimerPro.fragments.AltitudeFragment
import com.teltazo.EggTimerPro.model.AltitudeUnit
import elevation.ElevationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * The phone's location, network and permission state is set through Robolectric's shadows; the
 * elevation service is the stand-in in stubs/, reached through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner::class)
class GpsAltitudeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Tests set provider switches and last known fixes through this shadow.
     */
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))
    private lateinit var server: ElevationServer
    private lateinit var timer: Activity
    private lateinit var fragment: AltitudeFragment
    /**
     * Looked up on each use, since timer is only assigned in start.
     */
    private val button get() = timer.findViewById<ImageButton>(R.id.imageButtonGps)

    @Before
    fun start() {
        Host.newProcess()
        // The second triple matches the fix placed by the inaccurate-fix test.
        server = Host.serveElevation(doubleArrayOf(47.0, 11.0, 1608.6), doubleArrayOf(52.5, 13.4, 34.0))
        timer = Robolectric.buildActivity(EggTimerPro::class.java).setup().get()
        // The tests call this fragment's permission callback directly, because the request only
        // records an intent.
        fragment = timer.fragmentManager.findFragmentByTag("altitudeFragment") as AltitudeFragment
    }

    /**
     * Also clears the proxy properties, so HTTP in later tests goes direct.
     */
    @After
    fun stop() = Host.stopElevation(server)

    /**
     * With both permissions granted, the button goes straight to the provider checks without
     * asking.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun gpsFix(latitude: Double, longitude: Double, accuracy: Float, altitude: Double? = null) {
        val fix = Location(LocationManager.GPS_PROVIDER)
        fix.latitude = latitude
        fix.longitude = longitude
        fix.accuracy = accuracy
        fix.time = System.currentTimeMillis()
        // Altitude is set only when given, so a fix without it keeps hasAltitude false.
        altitude?.let { fix.altitude = it }
        // Only the GPS provider gets a last known fix.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    private fun network(wifi: Boolean) {
        // Always reports a connected Wi-Fi network; only the WifiManager switch changes, and that
        // switch is what the Wi-Fi-off toast reacts to.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
        connectivity.setActiveNetworkInfo(connected)
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected)
        app.getSystemService(WifiManager::class.java).isWifiEnabled = wifi
    }

    /** Lets the search and the fragment's update thread run until the search ends. */
    private fun awaitSearch() {
        // The 10 s limit ends the wait if the search never stops.
        val deadline = System.currentTimeMillis() + 10000
        do {
            // The looper is idled for posted UI work, and the thread sleeps so the search's own
            // threads can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        } while (Host.locationService.isRunning && System.currentTimeMillis() < deadline)
        // the fragment's update thread notices the end within its 200 ms poll
        Thread.sleep(600)
        // Runs what the update thread posted during that sleep.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The drawable resource the button currently shows, as recorded by its shadow.
     */
    private fun gpsImage() = shadowOf(button.drawable).createdFromResId

    /**
     * Each SuperActivityToast's root view has the id root_layout inside the window, so the tree is
     * walked depth-first to collect every toast.
     */
    private fun toasts(view: View = timer.window.decorView): List<View> =
            if (view.id == R.id.root_layout) listOf(view)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { toasts(group.getChildAt(it)) } } ?: listOf()

    private fun toastText(toast: View) = toast.findViewById<TextView>(R.id.message_textview).text.toString()

    /** SuperActivityToast shows one toast at a time, each for 8 s: waits until [text] shows. */
    private fun awaitToast(text: String): View {
        // 200 steps of 100 ms give about 20 s of looper time, enough to get past queued 8 s
        // toasts.
        repeat(200) {
            toasts().firstOrNull { toastText(it) == text }?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // The message lists the toasts showing instead.
        throw AssertionError("no toast: $text, but " + toasts().map { toastText(it) })
    }

    @Test
    fun gpsButtonAsksForPermissionThenTakesTheAltitudeOfTheFixFromTheElevationService() {
        // Without permission, the click asks only for fine location, with request code 1.
        button.performClick()
        val request = shadowOf(timer).nextStartedActivityForResult
        assertEquals(1, request.requestCode)
        val asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.toList())

        // The denial is fed in directly; its toast's button opens this app's details settings.
        fragment.onRequestPermissionsResult(1, asked, intArrayOf(PackageManager.PERMISSION_DENIED))
        val denied = awaitToast("Permission to read the location was denied.")
        denied.findViewById<View>(R.id.button).performClick()
        val details = shadowOf(timer).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.action)
        assertEquals("package:com.teltazo.EggTimerPro", details.dataString)

        grant()
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        network(wifi = true)
        // This fix carries no altitude of its own and lies near the first served point.
        gpsFix(47.01, 11.02, 10f)
        // Counted so the check after the search can show that no warning toast appeared.
        val toastsBefore = toasts().size
        // Granting starts the search at once.
        fragment.onRequestPermissionsResult(1, asked, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(Host.locationService.isRunning)
        awaitSearch()

        assertEquals(toastsBefore, toasts().size)
        // The altitude comes from the elevation server, since the fix has none; the server's
        // 1608.6 is stored as 1609.
        assertEquals(1609.0, EggTimerApp.getSettings().getAltitude(AltitudeUnit.Meter), 0.0)
        assertEquals(R.drawable.gps_online, gpsImage())
        assertEquals("Altitude: 1609 m, water boils at 94.7 °C", timer.findViewById<TextView>(R.id.labelAltitude).text.toString())
        // The cooking time recomputed for that altitude.
        assertEquals("08:51", timer.findViewById<TextView>(R.id.labelTime).text.toString())
    }

    @Test
    fun providerStatesShowTheirToastsAndOnlyNoProviderKeepsTheSearchOff() {
        grant()
        // With no provider on, the click only shows a toast and the search never starts.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        button.performClick()
        awaitToast("No location provider is on.")
        assertFalse(Host.locationService.isRunning)

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        button.performClick()
        // With only GPS on, the search starts but warns; the toast's button opens the location
        // source settings.
        val onlyGps = awaitToast("Only GPS is on; the search may take long.")
        assertTrue(Host.locationService.isRunning)
        onlyGps.findViewById<View>(R.id.button).performClick()
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(timer).nextStartedActivity.action)

        // pressed while searching, the button stops the search
        button.performClick()
        assertFalse(Host.locationService.isRunning)

        // a search that the service's end cuts off stops with it, and the next bind resumes it
        button.performClick()
        // onDestroy and onBind are called on the service object itself, as the system would on
        // teardown and a new bind.
        Host.locationService.onDestroy()
        assertFalse(Host.locationService.isRunning)
        Host.locationService.onBind(Intent())
        assertTrue(Host.locationService.isRunning)
    }

    @Test
    fun aSearchEndingOnAnInaccurateFixKeepsItsAltitudeAndSaysSo() {
        grant()
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Wi-Fi off brings a warning, but the search still runs.
        network(wifi = false)
        // This fix carries its own altitude and a wide 500 m accuracy.
        gpsFix(52.5, 13.4, 500f, altitude = 812.0)
        button.performClick()
        awaitToast("Wi-Fi is off; the location may be inaccurate.")
        val deadline = System.currentTimeMillis() + 5000
        // Waits until some altitude is stored, for up to 5 s.
        while (EggTimerApp.getSettings().getAltitude(AltitudeUnit.Meter) == 0.0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        // The server's entry for this point is 34, so the stored 812 comes from the fix itself,
        // while the icon still shows the search running.
        assertEquals(812.0, EggTimerApp.getSettings().getAltitude(AltitudeUnit.Meter), 0.0)
        assertEquals(R.drawable.gps_searching, gpsImage())

        // Pressing the button during the search stops it. An inaccurate result keeps its altitude,
        // turns the icon neutral rather than online, and warns.
        button.performClick()
        awaitSearch()
        assertEquals(R.drawable.gps_neutral, gpsImage())
        awaitToast("The altitude found is not accurate.")
    }
}
