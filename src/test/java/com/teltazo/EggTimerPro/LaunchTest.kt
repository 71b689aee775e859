/*
 * Checks where the launcher activity sends the user: to the intro on a first run, and to the timer
 * once first-run is cleared in storage, where the label then shows the cooking time worked out
 * from stored settings. MainActivity finishes itself and only starts the next screen, so the
 * helper returns the started class.
 */
package com.teltazo.EggTimerPro

import android.widget.TextView
import com.teltazo.EggTimerPro.activities.EggTimerPro
import com.teltazo.EggTimerPro.activities.IntroActivity
import com.teltazo.EggTimerPro.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun newProcess() = Host.newProcess()

    private fun launch(): Class<*> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        // Each call consumes the one start that MainActivity recorded.
        return Class.forName(shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstRunOpensIntroThenTheTimerWithTheStoredCookingTime() {
        assertEquals(IntroActivity::class.java, launch())

        // The values are written and then reloaded by a new process, so launch sees stored values,
        // not ones held in memory.
        EggTimerApp.getSettings().setFirstRun(false)
        EggTimerApp.getSettings().setWeight(70.0, com.teltazo.EggTimerPro.model.WeightUnit.Gram)
        EggTimerApp.writeSettings()
        Host.newProcess()

        assertEquals(EggTimerPro::class.java, launch())
        val timer = Robolectric.buildActivity(EggTimerPro::class.java).setup().get()
        // easy mode: 70 g is EU class L, 66 g; Waxy, from the fridge, at sea level
        assertEquals("08:08", timer.findViewById<TextView>(R.id.labelTime).text.toString())
    }
}
