/*
 * Exercises the secondary screens one at a time under Robolectric: the intro and its first-run
 * flag, the menu's About, Help, store and Exit entries, the settings screen and how the timer
 * rebuilds from its result, the Silent screen and volume keys, and the GPS dialog. Each test
 * starts from Host.newProcess, and reloading through it again shows whether a change reached
 * storage. Started activities are read from shadows and built by hand when their own behaviour is
 * under test.
 */
package com.teltazo.EggTimerPro

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings as AndroidSettings
import android.support.v4.app.NavUtils
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.teltazo.EggTimerPro.activities.About
import com.teltazo.EggTimerPro.activities.EggTimerPro
import com.teltazo.EggTimerPro.activities.GpsDialog
import com.teltazo.EggTimerPro.activities.HelpActivity
import com.teltazo.EggTimerPro.activities.IntroActivity
import com.teltazo.EggTimerPro.activities.SettingsView
import com.teltazo.EggTimerPro.activities.Silent
import com.teltazo.EggTimerPro.misc.Utils
import com.teltazo.EggTimerPro.model.AltitudeUnit
import com.teltazo.EggTimerPro.model.EggClassType
import com.teltazo.EggTimerPro.model.SoundProfile
import com.teltazo.EggTimerPro.model.TemperatureUnit
import com.teltazo.EggTimerPro.model.WeightUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Before
    fun newProcess() = Host.newProcess()

    /**
     * A getter, because each newProcess makes the app load a fresh settings object.
     */
    private val settings get() = EggTimerApp.getSettings()
    private val audio get() = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Null when nothing was started; each call consumes one recorded start.
     */
    private fun startedClass(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    /** Robolectric's task keeps no back stack to go up to: Up is handled and names the timer. */
    private fun assertUpLeadsToTheTimer(activity: Activity) {
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        // The parent intent comes from the activity's parent declared in the manifest.
        assertEquals(EggTimerPro::class.java.name, NavUtils.getParentActivityIntent(activity)!!.component!!.className)
    }

    private fun intro() = Robolectric.buildActivity(IntroActivity::class.java).setup().get()

    @Test
    fun introShowsPrivacyFirstAndCancelSkipOrDoneDecideTheNextStart() {
        val cancelled = intro()
        // On the first of four slides the button reads Cancel; it ends the intro without opening
        // the timer and leaves first-run set in storage.
        assertEquals(4, cancelled.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals("Cancel", text(cancelled, R.id.skip))
        cancelled.findViewById<View>(R.id.skip).performClick()
        assertTrue(cancelled.isFinishing)
        assertNull(startedClass(cancelled))
        EggTimerApp.writeSettings()
        Host.newProcess()
        assertTrue(settings.isFirstRun(Utils.getVersionCode(RuntimeEnvironment.getApplication())))

        val skipped = intro()
        // On the second slide the same button reads Skip and opens the timer.
        skipped.findViewById<View>(R.id.next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, skipped.findViewById<ViewPager>(R.id.view_pager).currentItem)
        assertEquals("Skip", text(skipped, R.id.skip))
        skipped.findViewById<View>(R.id.skip).performClick()
        assertEquals(EggTimerPro::class.java.name, startedClass(skipped))
        // No writeSettings happened before this reload, so the skip path itself must have stored
        // first-run as false.
        Host.newProcess()
        assertFalse(settings.isFirstRun(Utils.getVersionCode(RuntimeEnvironment.getApplication())))

        // First-run is set again so the done path can be checked.
        settings.setFirstRun(true)
        EggTimerApp.writeSettings()
        val done = intro()
        done.findViewById<ViewPager>(R.id.view_pager).currentItem = 3
        shadowOf(Looper.getMainLooper()).idle()
        // On the last slide skip is hidden and done takes over.
        assertEquals(View.INVISIBLE, done.findViewById<View>(R.id.skip).visibility)
        done.findViewById<View>(R.id.done).performClick()
        assertEquals(EggTimerPro::class.java.name, startedClass(done))
        assertTrue(done.isFinishing)
        Host.newProcess()
        assertFalse(settings.isFirstRun(Utils.getVersionCode(RuntimeEnvironment.getApplication())))
    }

    @Test
    fun menuOpensAboutHelpAndTheStoreAndExitMovesTheTaskBack() {
        val timer = Robolectric.buildActivity(EggTimerPro::class.java).setup().get()
        shadowOf(timer).clickMenuItem(R.id.itemAbout)
        val aboutIntent = shadowOf(timer).nextStartedActivity
        val about = Robolectric.buildActivity(About::class.java, aboutIntent).setup().get()
        // About shows the app's version name.
        assertEquals("1.0", text(about, R.id.applicationVersion))
        assertUpLeadsToTheTimer(about)

        shadowOf(timer).clickMenuItem(R.id.itemHelp)
        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(timer).nextStartedActivity).setup().get()
        // Help uses the same slide screen with eight pages, and on its first page Cancel only
        // closes it.
        assertEquals(8, help.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals("Cancel", text(help, R.id.skip))
        help.findViewById<View>(R.id.skip).performClick()
        assertTrue(help.isFinishing)

        shadowOf(timer).clickMenuItem(R.id.itemUpgrade)
        // Upgrade opens the store page of a package id that differs from this app's.
        assertEquals("market://details?id=com.teltazo.EggTimerPro.AdFree", shadowOf(timer).nextStartedActivity.dataString)

        shadowOf(timer).clickMenuItem(R.id.itemExit)
        // Exit moves the task to the back rather than finishing the screen.
        assertTrue(shadowOf(timer).isTaskMovedToBack)
    }

    @Test
    fun settingsAreStoredAndTheTimerScreenRebuildsInTheChosenModeAndUnits() {
        val timer = Robolectric.buildActivity(EggTimerPro::class.java).setup().get()
        shadowOf(timer).clickMenuItem(R.id.itemSettings)
        val started = shadowOf(timer).nextStartedActivityForResult
        // Settings opens for a result with request code 1.
        assertEquals(1, started.requestCode)
        val view = Robolectric.buildActivity(SettingsView::class.java, started.intent).setup().get()
        assertEquals("Meter", text(view, R.id.unitAltitudeText))

        // Each row's click flips its checkbox. The values read after the loop show the start
        // state: expert mode off, ticking on, screen-on off.
        for ((row, box) in listOf(R.id.expertModeItem to R.id.expertMode, R.id.clockTickItem to R.id.clockTick, R.id.screenOnItem to R.id.screenOn)) {
            val before = view.findViewById<CheckBox>(box).isChecked
            view.findViewById<View>(row).performClick()
            assertEquals(!before, view.findViewById<CheckBox>(box).isChecked)
        }
        assertTrue(settings.isExpertMode)
        assertFalse(settings.isClockTick)
        assertTrue(settings.isScreenOn)

        for ((spinner, label) in listOf(R.id.unitWeight to "Ounce", R.id.unitTemperature to "Fahrenheit",
                R.id.unitAltitude to "Feet", R.id.eggClassType to "US", R.id.soundProfile to "Retro")) {
            // Index 1 is the second entry of each spinner. Each spinner's label has the spinner's
            // id name plus Text, which is how it is found by name at run time.
            view.findViewById<Spinner>(spinner).setSelection(1)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(label, text(view, spinner.let { view.resources.getIdentifier(view.resources.getResourceEntryName(it) + "Text", "id", view.packageName) }))
        }
        assertEquals(WeightUnit.Ounce, settings.weightUnit)
        assertEquals(TemperatureUnit.Fahrenheit, settings.temperatureUnit)
        assertEquals(AltitudeUnit.Feet, settings.altitudeUnit)
        assertEquals(EggClassType.US, settings.eggClassType)
        assertEquals(SoundProfile.Retro, settings.soundProfile)
        // The code the timer receives below, after which it rebuilds itself.
        assertEquals(1, shadowOf(view).resultCode)

        // The rebuilt timer shows expert mode's weight seek bar, and its labels use ounces,
        // Fahrenheit and feet.
        shadowOf(timer).receiveResult(started.intent, shadowOf(view).resultCode, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(timer.findViewById<SeekBar>(R.id.eggWeight) != null)
        assertTrue(text(timer, R.id.labelEggSize).endsWith(" oz"))
        assertTrue(text(timer, R.id.labelStartTemperature).endsWith(" °F"))
        assertTrue(text(timer, R.id.labelAltitude).startsWith("Altitude: 0 ft"))
        // No writeSettings was called here, so the settings screen must have stored the profile
        // itself.
        Host.newProcess()
        assertEquals(SoundProfile.Retro, settings.soundProfile)

        // Up from settings also names the timer as its parent.
        assertUpLeadsToTheTimer(view)
    }

    @Test
    fun silentOpensOncePerProcessWhenMediaIsMutedAndVolumeKeysStepTheMediaVolume() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val timer = Robolectric.buildActivity(EggTimerPro::class.java).setup().get()
        // Media volume 0 makes the timer open the Silent screen.
        assertEquals(Silent::class.java.name, startedClass(timer))
        // A second timer in the same process opens nothing.
        assertNull(startedClass(Robolectric.buildActivity(EggTimerPro::class.java).setup().get()))

        val silent = Robolectric.buildActivity(Silent::class.java).setup().get()
        silent.findViewById<View>(R.id.close).performClick()
        assertTrue(silent.isFinishing)

        // the screen's own AudioManager stands for the phone's media stream
        val media = timer.getSystemService(AudioManager::class.java)
        media.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        // Local helper: each key press must be consumed by the timer.
        fun key(code: Int) = assertTrue(timer.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code)))
        key(KeyEvent.KEYCODE_VOLUME_UP)
        key(KeyEvent.KEYCODE_VOLUME_UP)
        // Two raises from 3 reach 5 and one lower reaches 4, so each key moves the media stream
        // one step.
        assertEquals(5, media.getStreamVolume(AudioManager.STREAM_MUSIC))
        key(KeyEvent.KEYCODE_VOLUME_DOWN)
        assertEquals(4, media.getStreamVolume(AudioManager.STREAM_MUSIC))

        // newProcess sets the media volume back to 5, so the new timer finds sound on and opens no
        // Silent screen.
        Host.newProcess()
        assertNull(startedClass(Robolectric.buildActivity(EggTimerPro::class.java).setup().get()))
    }

    @Test
    fun gpsDialogOpensTheLocationSettingsOrCancels() {
        val dialog = Robolectric.buildActivity(GpsDialog::class.java).setup().get()
        dialog.findViewById<View>(R.id.gpsSettings).performClick()
        // The settings button opens the location source settings for a result and then closes the
        // dialog.
        assertEquals(AndroidSettings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dialog).nextStartedActivityForResult.intent.action)
        assertTrue(dialog.isFinishing)

        val cancelled = Robolectric.buildActivity(GpsDialog::class.java).setup().get()
        cancelled.findViewById<View>(R.id.cancel).performClick()
        assertTrue(cancelled.isFinishing)
        // Cancel closes the dialog without starting anything.
        assertNull(shadowOf(cancelled).nextStartedActivityForResult)
    }
}
