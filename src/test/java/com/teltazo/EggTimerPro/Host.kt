package com.teltazo.EggTimerPro

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.media.SoundPool
import com.github.johnpersano.supertoasts.SuperActivityToast
import com.teltazo.common.sound.LoopPlayer
import elevation.ElevationServer
import com.teltazo.EggTimerPro.services.EggTimerService
import com.teltazo.EggTimerPro.services.LocationService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Test helper: the phone's part that Robolectric leaves to the test.
 */
object Host {
    lateinit var timerService: EggTimerService
    lateinit var locationService: LocationService

    /**
     * A new process of the app: EggTimerApp's static fields are forgotten, so settings are read
     * again from the database, and bindService hands out the app's own services.
     */
    fun newProcess() {
        // the old process's counter and search end with it
        if (::timerService.isInitialized) timerService.stopCounter()
        if (::locationService.isInitialized) locationService.stop()
        SuperActivityToast.cancelAllSuperActivityToasts()
        EggTimerApp::class.java.getDeclaredField("settingsManager").apply { isAccessible = true }.set(null, null)
        EggTimerApp::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)?.let { app ->
            EggTimerApp::class.java.getDeclaredField("settings").apply { isAccessible = true }.set(app, null)
        }
        // a phone whose media volume is up; Robolectric starts it at 0
        RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        for (sound in intArrayOf(R.raw.tick_modern, R.raw.alarm_modern, R.raw.tick_retro, R.raw.alarm_retro)) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://com.teltazo.EggTimerPro/$sound"),
                    ShadowMediaPlayer.MediaInfo(600, 0))
        }
        timerService = bindable(EggTimerService::class.java)
        // a phone's player goes to its error state on a call in the wrong state
        shadowOf(timerService.soundManager.ringSound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        locationService = bindable(LocationService::class.java)
    }

    /** The SoundPool of the timer service's tick, whose load the phone reports. */
    fun tickPool(): SoundPool {
        val tick = timerService.soundManager.tickSound
        return LoopPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(tick) as SoundPool
    }

    /** Starts the elevation service stand-in and points the JVM's proxy settings at it. */
    fun serveElevation(vararg points: DoubleArray): ElevationServer {
        val server = ElevationServer(arrayOf(*points))
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port.toString())
        return server
    }

    fun stopElevation(server: ElevationServer?) {
        server?.stop()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    private fun <T : Service> bindable(cls: Class<T>): T {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(cls).create().get()
        val intent = Intent(app, cls)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, cls), service.onBind(intent))
        return service
    }
}
