/*
 * Drives the egg pot and the wait screen under Robolectric as a user would: it taps views, reads
 * the started intents through shadows and hands results back to the timer screen by hand. Each
 * test begins with Host.newProcess, so settings are reloaded from storage and the app's own timer
 * service is bound. The countdown test lets the real counter run in wall-clock time, idling the
 * main looper in 100 ms steps and sampling the notification until the service's finished listener
 * fires. The store test turns on checkActivities, so an intent that no activity resolves fails to
 * start, as on a phone.
 */
package com.teltazo.EggTimerPro

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.teltazo.EggTimerPro.activities.AppRater
import com.teltazo.EggTimerPro.activities.EggManager
import com.teltazo.EggTimerPro.activities.EggTimerPro
import com.teltazo.EggTimerPro.activities.UpgradeForm
import com.teltazo.EggTimerPro.activities.WaitForm
import com.teltazo.EggTimerPro.misc.SoundManager
import com.teltazo.EggTimerPro.model.Doneness
import com.teltazo.EggTimerPro.model.Egg
import com.teltazo.EggTimerPro.model.SoundProfile
import com.teltazo.EggTimerPro.services.EggTimerService
import com.teltazo.EggTimerPro.services.ITimerFinished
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EggPotAndWaitTest {
    /**
     * Runs before each test so that no counter, search, toast or settings object from an earlier
     * test carries over.
     */
    @Before
    fun newProcess() = Host.newProcess()

    /**
     * This is a getter rather than a stored value, because newProcess clears the app's settings
     * and a captured reference would go stale.
     */
    private val settings get() = EggTimerApp.getSettings()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Opens the egg pot from the timer screen, taps [row] and hands the result back. */
    private fun eggPot(timer: Activity, row: Int, check: (EggManager) -> Unit = {}): Int {
        // The click only records the intent. The test then builds a real EggManager from it and
        // passes the pot's result code back to the timer.
        timer.findViewById<View>(R.id.eggPot).performClick()
        val started = shadowOf(timer).nextStartedActivityForResult
        // Request code 2 marks the pot and 3 marks the wait screen below, so the timer tells the
        // two results apart by this code.
        assertEquals(2, started.requestCode)
        val pot = Robolectric.buildActivity(EggManager::class.java, started.intent).setup().get()
        // The check runs after setup and before the tap, so it sees the pot as it opened.
        check(pot)
        pot.findViewById<View>(row).performClick()
        // No data intent goes back, so the timer must act on the result code alone.
        shadowOf(timer).receiveResult(started.intent, shadowOf(pot).resultCode, null)
        // The code names what the tapped row did, as the asserts below show: 0 for cancel or for
        // start on an empty pot, 1 for add, 2 for remove, 3 for start.
        return shadowOf(pot).resultCode
    }

    @Test
    fun eggPotAddsRemovesAndStarts() {
        val timer = Robolectric.buildActivity(EggTimerPro::class.java).setup().get()
        // Text in the disabled colour marks rows that cannot act on the current pot.
        val disabled = timer.getColor(R.color.disabled)

        // Start on an empty pot returns 0, the same code as cancel, so nothing follows it.
        assertEquals(0, eggPot(timer, R.id.startTimer) { pot ->
            assertEquals("There are 0 eggs in the pot.", text(pot, R.id.numberOfEggs))
            assertEquals(disabled, pot.findViewById<TextView>(R.id.removeAllEggs).currentTextColor)
            assertEquals(disabled, pot.findViewById<TextView>(R.id.startTimerDesc).currentTextColor)
        })
        assertEquals(1, eggPot(timer, R.id.addEgg))
        // A new egg takes its cooking time from the current settings.
        assertEquals(settings.cookingTime, settings.eggs[0].cookingTime)
        assertEquals(0, eggPot(timer, R.id.cancelEggManager) { pot ->
            assertEquals("There is 1 egg in the pot.", text(pot, R.id.numberOfEggs))
            assertTrue(pot.findViewById<TextView>(R.id.removeAllEggs).currentTextColor != disabled)
        })
        assertEquals(1, settings.eggs.size)
        // Code 2 takes the one egg out again.
        assertEquals(2, eggPot(timer, R.id.removeEggs))
        assertEquals(0, settings.eggs.size)

        // Add-and-start returns 3, and the timer answers by opening WaitForm for a result with
        // request code 3.
        assertEquals(3, eggPot(timer, R.id.addEggStart))
        val wait = shadowOf(timer).nextStartedActivityForResult
        assertEquals(WaitForm::class.java.name, wait.intent.component!!.className)
        assertEquals(3, wait.requestCode)
        // With the egg now in the pot, plain start also returns 3 and opens another WaitForm.
        assertEquals(3, eggPot(timer, R.id.startTimer))
        assertEquals(WaitForm::class.java.name, shadowOf(timer).nextStartedActivityForResult.intent.component!!.className)

        // back from the wait screen empties the pot
        shadowOf(timer).receiveResult(wait.intent, Activity.RESULT_CANCELED, null)
        // The cancel clears every egg, including the one added just before.
        assertEquals(0, settings.eggs.size)
        // With an empty pot, the main start button adds one egg from the current settings and goes
        // straight to the wait screen, without the pot.
        timer.findViewById<View>(R.id.start).performClick()
        assertEquals(1, settings.eggs.size)
        assertEquals(3, shadowOf(timer).nextStartedActivityForResult.requestCode)
    }

    /**
     * Returns null until the app has posted a notification; otherwise it reads the newest one.
     */
    private fun notificationText(): String? {
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java))
        val notification = manager.allNotifications.lastOrNull() ?: return null
        // apply inflates the RemoteViews into a real view tree, so infoText can be read like any
        // TextView.
        val view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null)
        return view.findViewById<TextView>(R.id.infoText).text.toString()
    }

    /** Opens the wait screen as the timer's start button does. */
    private fun startWaitScreen() = Robolectric.buildActivity(WaitForm::class.java,
            Intent(RuntimeEnvironment.getApplication(), WaitForm::class.java)).setup()

    @Test
    fun waitScreenCountsDownTwoEggsWithNotificationToastsSoundsAndListeners() {
        // These values are written to storage and reloaded by a fresh process, so the new service
        // and screen read them as a real restart would.
        settings.soundProfile = SoundProfile.Retro
        settings.isScreenOn = true
        EggTimerApp.writeSettings()
        Host.newProcess()
        // The eggs are added after the reload so that the new process's settings hold them. The
        // asserts below expect the whole run to end at 00:04 elapsed.
        settings.eggs.add(Egg(Doneness.Runny, 59.0, 4.0, 2))
        settings.eggs.add(Egg(Doneness.Hard, 66.0, 20.0, 4))
        // Set from the service's callback; the loop below stops on it.
        var soundFinished = false
        Host.timerService.addFinishedListener(object : ITimerFinished {
            override fun soundFinished() { soundFinished = true }
        })

        val controller = startWaitScreen()
        val wait = controller.get()
        // Idling lets the activity's bind reach the service, which starts the counter.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Host.timerService.isRunning)
        // With screen-on set, the run holds a wake lock until the screen pauses at the end.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        // The tick's SoundPool reports its load only when told to. Until then no tick can play,
        // and a later assert expects the retro tick to have played.
        shadowOf(Host.tickPool()).notifyResourceLoaded(R.raw.tick_retro, true)
        // The ring player's source follows the Retro profile set above.
        assertEquals(DataSource.toDataSource("android.resource://com.teltazo.EggTimerPro/${R.raw.alarm_retro}"),
                shadowOf(Host.timerService.soundManager.ringSound).dataSource)

        // Back is ignored while eggs are still cooking: the screen stays open.
        wait.onBackPressed()
        assertFalse(wait.isFinishing)
        val seen = mutableSetOf<String>()
        val rows = wait.findViewById<android.widget.ListView>(R.id.eggList)
        // The counter runs in real time, so the loop both advances the looper and sleeps. The 15 s
        // limit stops a hang, and the assert after the loop then fails.
        val deadline = System.currentTimeMillis() + 15000
        while (!soundFinished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The text changes every second, so each distinct text is kept and interim states can
            // be checked afterwards.
            notificationText()?.let { seen.add(it) }
            Thread.sleep(100)
        }
        assertTrue(soundFinished)
        // One sampled second: 3 s left for the whole run and 1 s until the next egg.
        assertTrue(seen.contains("00:03\t remaining\n00:01\t until the next egg is ready"))
        assertTrue(seen.contains("All eggs are done."))
        // Exactly one toast per egg.
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(ShadowToast.showedToast("Egg 1 is done!"))
        assertTrue(ShadowToast.showedToast("Egg 2 is done!"))
        assertTrue(shadowOf(Host.tickPool()).wasResourcePlayed(R.raw.tick_retro))
        assertFalse(Host.timerService.soundManager.isPlaying())
        // The ring has played to its end rather than being stopped.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(Host.timerService.soundManager.ringSound).state)

        // After the run the screen keeps its final state, with all time elapsed and none
        // remaining.
        assertEquals("00:04", text(wait, R.id.elapsed))
        assertEquals("00:00", text(wait, R.id.remaining))
        assertEquals(4, wait.findViewById<ProgressBar>(R.id.progressBar).progress)
        // Builds the second row straight from the adapter; a finished egg's time shows in red.
        val row = rows.adapter.getView(1, null, rows)
        assertEquals("No. 2", (row.findViewById<TextView>(R.id.index)).text.toString())
        assertEquals(wait.getColor(R.color.red), row.findViewById<TextView>(R.id.time).currentTextColor)

        // Once the run is over, back does close the screen.
        wait.onBackPressed()
        assertTrue(wait.isFinishing)
        // Pausing the screen releases the wake lock taken at the start.
        controller.pause()
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun cancelStopsTheCounterAndClearsThePot() {
        // The remaining time asserted below comes from the stored settings this egg is built from.
        settings.addEggWithCurrentSettings()
        val wait = startWaitScreen().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Host.timerService.isRunning)
        assertEquals("07:38", text(wait, R.id.remaining))

        // Cancel stops the counter, empties the pot, finishes with RESULT_CANCELED and stops the
        // timer service.
        wait.findViewById<View>(R.id.cancel).performClick()
        assertFalse(Host.timerService.isRunning)
        assertEquals(0, settings.eggs.size)
        assertTrue(wait.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wait).resultCode)
        assertEquals(EggTimerService::class.java.name, shadowOf(wait).nextStoppedService.component!!.className)

        // a tick that loads only after the cancel stays silent, and a later ring still plays
        shadowOf(Host.tickPool()).notifyResourceLoaded(R.raw.tick_modern, true)
        // Gives any thread that might play the tick time to act before the check.
        Thread.sleep(300)
        assertFalse(shadowOf(Host.tickPool()).wasResourcePlayed(R.raw.tick_modern))
        // The cancel must not leave the sound manager unable to ring again.
        Host.timerService.soundManager.play(SoundManager.Sounds.RING)
        assertTrue(Host.timerService.soundManager.ringSound.isPlaying)
    }

    /**
     * Registers one exact intent, this app's store details link, so only that intent resolves to
     * an activity.
     */
    private fun installStore() {
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.Details" }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
                .addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teltazo.EggTimerPro")), info)
    }

    @Test
    fun rateAndUpgradeOpenTheStoreOrSayThereIsNone() {
        // From here on, starting an intent that no activity handles fails, which is what the
        // no-store and no-mail toasts depend on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        settings.addEggWithCurrentSettings()
        val wait = startWaitScreen().get()

        wait.findViewById<View>(R.id.rateButton).performClick()
        // The first rater is reached from the wait screen's rate button; the later ones are built
        // directly, without an intent.
        val rater = Robolectric.buildActivity(AppRater::class.java, shadowOf(wait).nextStartedActivityForResult.intent).setup().get()
        rater.findViewById<View>(R.id.rate).performClick()
        assertEquals("No app store is installed.", ShadowToast.getTextOfLatestToast())
        assertTrue(rater.isFinishing)

        // No app handles the feedback mail, so it shows a toast instead.
        val feedback = Robolectric.buildActivity(AppRater::class.java).setup().get()
        feedback.findViewById<View>(R.id.feedback).performClick()
        assertEquals("No mail app is installed.", ShadowToast.getTextOfLatestToast())

        installStore()
        val rate = Robolectric.buildActivity(AppRater::class.java).setup().get()
        rate.findViewById<View>(R.id.rate).performClick()
        // With the store present, rate opens this app's details link.
        assertEquals("market://details?id=com.teltazo.EggTimerPro", shadowOf(rate).nextStartedActivity.dataString)

        // installStore matched only the rate link, so the upgrade form's store intent still
        // resolves to nothing and shows the no-store toast.
        wait.findViewById<View>(R.id.upgradeButton).performClick()
        val upgradeIntent = shadowOf(wait).nextStartedActivityForResult.intent
        assertEquals(UpgradeForm::class.java.name, upgradeIntent.component!!.className)
        val upgrade = Robolectric.buildActivity(UpgradeForm::class.java, upgradeIntent).setup().get()
        upgrade.findViewById<View>(R.id.upgrade).performClick()
        assertEquals("No app store is installed.", ShadowToast.getTextOfLatestToast())
        assertTrue(upgrade.isFinishing)

        val cancel = Robolectric.buildActivity(AppRater::class.java).setup().get()
        // Cancel just closes the rater.
        cancel.findViewById<View>(R.id.cancel).performClick()
        assertTrue(cancel.isFinishing)
    }
}
