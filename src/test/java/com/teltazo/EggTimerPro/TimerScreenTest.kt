/*
 * Robolectric tests drive the EggTimerPro activity through its pickers, seek bars and altitude
 * buttons. They check that the shared settings and the labels, images and time on screen follow
 * each change. Settings are changed before open(), so the activity reads them while it is set up.
 * The last test stops the activity and calls Host.newProcess() again to see what persists.
 */
package com.teltazo.EggTimerPro

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import com.teltazo.EggTimerPro.activities.DonenessList
import com.teltazo.EggTimerPro.activities.EggTimerPro
import com.teltazo.EggTimerPro.activities.ListDialog
import com.teltazo.EggTimerPro.model.AltitudeUnit
import com.teltazo.EggTimerPro.model.Doneness
import com.teltazo.EggTimerPro.model.EggClassType
import com.teltazo.EggTimerPro.model.TemperatureUnit
import com.teltazo.EggTimerPro.model.WeightUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerScreenTest {
    /**
     * Runs before every test, so each test starts from what Host.newProcess() leaves and not from
     * the previous test's changes.
     */
    @Before
    fun newProcess() = Host.newProcess()

    /**
     * This is a getter, not a stored value, so each use asks EggTimerApp again, including after
     * the second Host.newProcess() in valuesSurviveANewProcess.
     */
    private val settings get() = EggTimerApp.getSettings()

    /**
     * setup() takes the activity through create, start and resume; a caller keeps the controller
     * only when it must pause or stop the activity later.
     */
    private fun open() = Robolectric.buildActivity(EggTimerPro::class.java).setup()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Images are compared by the resource id their drawable was created from, so a test can name
     * the expected R.drawable directly.
     */
    private fun image(view: ImageView) = shadowOf(view.drawable as Drawable).createdFromResId

    /** Opens the picker that a click started, taps row [row] and hands its result back. */
    private fun <T : Activity> pick(timer: Activity, click: Int, picker: Class<T>, row: Int): Intent {
        timer.findViewById<View>(click).performClick()
        // Takes the intent the click started for a result and checks that it targets the expected
        // picker class.
        val started = shadowOf(timer).nextStartedActivityForResult
        assertEquals(picker.name, started.intent.component!!.className)
        // The picker is built from that same intent, so it sees the extras the timer put there,
        // such as the items and caption the first test reads.
        val dialog = Robolectric.buildActivity(picker, started.intent).setup().get()
        shadowOf(dialog.findViewById<ListView>(R.id.list_view)).performItemClick(row)
        // A row comes back as its index plus RESULT_FIRST_USER, which is 1: row 5 gives result
        // code 6.
        assertEquals(row + Activity.RESULT_FIRST_USER, shadowOf(dialog).resultCode)
        // The data intent is null, so the choice reaches the timer through the result code alone.
        shadowOf(timer).receiveResult(started.intent, shadowOf(dialog).resultCode, null)
        return started.intent
    }

    @Test
    fun easyModePickersSetSizeStartTemperatureAndDoneness() {
        settings.eggClassType = EggClassType.US
        val timer = open().get()
        assertEquals("Large", timer.findViewById<Button>(R.id.eggSize).text.toString())

        // Row 5 of the US size list is Jumbo.
        val sizes = pick(timer, R.id.eggSize, ListDialog::class.java, 5)
        assertEquals("Peewee", sizes.getStringArrayExtra("items")!![0])
        assertEquals("Egg size (US)", sizes.getStringExtra("caption"))
        assertEquals("Jumbo", timer.findViewById<Button>(R.id.eggSize).text.toString())
        assertEquals(R.drawable.egg_size_xl_b, image(timer.findViewById(R.id.imageEggSize)))
        // Jumbo is 2.51 oz, 71.2 g; Waxy, from the fridge, at sea level
        assertEquals("08:34", text(timer, R.id.labelTime))

        // Row 1 of the start temperature list is Room, stored as 20.0 °C.
        pick(timer, R.id.startTemperature, ListDialog::class.java, 1)
        assertEquals(20.0, settings.startTemperature, 0.0)
        assertEquals("Room (20 °C)", timer.findViewById<Button>(R.id.startTemperature).text.toString())
        assertEquals(R.drawable.temperature2, image(timer.findViewById(R.id.imageStartTemp)))

        // back from a picker changes nothing
        timer.findViewById<View>(R.id.imageDoneness).performClick()
        val list = shadowOf(timer).nextStartedActivityForResult.intent
        val back = Robolectric.buildActivity(DonenessList::class.java, list).setup().get()
        // Backing out leaves the picker's result code at the activity default, RESULT_CANCELED
        // (0), which is below every row's code; the doneness then stays as it was.
        back.onBackPressed()
        shadowOf(timer).receiveResult(list, shadowOf(back).resultCode, null)
        assertEquals(Doneness.Waxy, settings.doneness)

        // Row 0 is Runny; the 03:45 below is for the Jumbo egg from room temperature at sea level.
        pick(timer, R.id.imageDoneness, DonenessList::class.java, 0)
        assertEquals(Doneness.Runny, settings.doneness)
        assertEquals(R.drawable.egg1, image(timer.findViewById(R.id.imageDoneness)))
        assertEquals("03:45", text(timer, R.id.labelTime))
    }

    @Test
    fun expertModeSlidersSetWeightAndStartTemperatureInTheChosenUnits() {
        settings.isExpertMode = true
        settings.weightUnit = WeightUnit.Ounce
        settings.temperatureUnit = TemperatureUnit.Fahrenheit
        val timer = open().get()
        // 4 °C from the fridge reads 39 °F and stays 4 °C
        assertEquals("Start temperature: 39 °F", text(timer, R.id.labelStartTemperature))
        assertEquals(4.0, settings.startTemperature, 0.01)

        val weight = timer.findViewById<SeekBar>(R.id.eggWeight)
        // Calls the listener directly with fromUser true, as a drag by the user would.
        shadowOf(weight).onSeekBarChangeListener.onProgressChanged(weight, 30, true)
        // 30 steps of 0.05 oz above 1.06 oz
        assertEquals("Egg weight: 2.56 oz", text(timer, R.id.labelEggSize))
        // Weight is stored in grams: 72.52 g is about 2.558 oz, which the label rounds to 2.56.
        assertEquals(72.52, settings.weight, 0.01)

        val temp = timer.findViewById<SeekBar>(R.id.eggStartTemp)
        // Progress 36 reads 68 °F, which is stored as (68 − 32) / 1.8 = 20 °C and shows the same
        // image as the Room picker row.
        shadowOf(temp).onSeekBarChangeListener.onProgressChanged(temp, 36, true)
        assertEquals("Start temperature: 68 °F", text(timer, R.id.labelStartTemperature))
        assertEquals(20.0, settings.startTemperature, 0.01)
        assertEquals(R.drawable.temperature2, image(timer.findViewById(R.id.imageStartTemp)))
        assertEquals("07:11", text(timer, R.id.labelTime))

        // Units only change the display: a new activity shows the same stored 72.52 g as 73 g.
        settings.weightUnit = WeightUnit.Gram
        settings.temperatureUnit = TemperatureUnit.Celsius
        val grams = open().get()
        assertEquals("Egg weight: 73 g", text(grams, R.id.labelEggSize))
        assertEquals("Start temperature: 20 °C", text(grams, R.id.labelStartTemperature))
    }

    @Test
    fun altitudeButtonsSliderAndLabelsFollowTheTime() {
        val timer = open().get()
        val plus = timer.findViewById<View>(R.id.buttonPlus)
        val minus = timer.findViewById<View>(R.id.buttonMinus)
        val landscape = timer.findViewById<ImageView>(R.id.imageAltitude)
        assertEquals("Altitude: 0 m, water boils at 100.0 °C", text(timer, R.id.labelAltitude))
        assertEquals(R.drawable.landscape1, image(landscape))

        // Each click moves the altitude by 1 m, so two clicks up and one down leave 1 m.
        plus.performClick(); plus.performClick(); minus.performClick()
        assertEquals(1.0, settings.getAltitude(AltitudeUnit.Meter), 0.0)

        // A long click starts repeated steps, and idling the main looper for 1000 ms gives them
        // time to add up.
        plus.performLongClick()
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS)
        val now = SystemClock.uptimeMillis()
        // ACTION_UP ends the repeats: the second idle changes nothing, and a held value above 10 m
        // shows that repeats ran.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val held = settings.getAltitude(AltitudeUnit.Meter)
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(held, settings.getAltitude(AltitudeUnit.Meter), 0.0)
        assertTrue(held > 10)

        val bar = timer.findViewById<SeekBar>(R.id.editAltitude)
        // In meters the bar's progress is the altitude itself: 1505 gives 1505 m, water boiling at
        // 95.0 °C and the third landscape.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 1505, true)
        assertEquals("Altitude: 1505 m, water boils at 95.0 °C", text(timer, R.id.labelAltitude))
        assertEquals(R.drawable.landscape3, image(landscape))
        // the lower boiling point lengthens the Waxy 59 g egg from 07:33
        assertEquals("08:45", text(timer, R.id.labelTime))

        settings.altitudeUnit = AltitudeUnit.Feet
        settings.temperatureUnit = TemperatureUnit.Fahrenheit
        val feet = open().get()
        // One minus click takes exactly 1 m off, so the step stays one meter while feet are shown;
        // 1504 m reads as 4934 ft, and 95.0 °C reads as 203.0 °F.
        feet.findViewById<View>(R.id.buttonMinus).performClick()
        assertEquals(1504.0, settings.getAltitude(AltitudeUnit.Meter), 0.0)
        assertEquals("Altitude: 4934 ft, water boils at 203.0 °F", text(feet, R.id.labelAltitude))
        assertEquals(R.drawable.landscape3, image(feet.findViewById(R.id.imageAltitude)))
        val feetBar = feet.findViewById<SeekBar>(R.id.editAltitude)
        // 2000 on the bar in feet is about 610 m, which falls into the second landscape.
        shadowOf(feetBar).onSeekBarChangeListener.onProgressChanged(feetBar, 2000, true)
        assertEquals(R.drawable.landscape2, image(feet.findViewById(R.id.imageAltitude)))
    }

    @Test
    fun valuesSurviveANewProcess() {
        val controller = open()
        val timer = controller.get()
        // Row 4 of the doneness list is Hard, and the plus click sets 1 m.
        pick(timer, R.id.imageDoneness, DonenessList::class.java, 4)
        timer.findViewById<View>(R.id.buttonPlus).performClick()
        // Pause and stop run before the new process starts; the asserts after it show that both
        // values came back.
        controller.pause().stop()

        Host.newProcess()
        assertEquals(Doneness.Hard, settings.doneness)
        assertEquals(1.0, settings.getAltitude(AltitudeUnit.Meter), 0.0)
    }
}
