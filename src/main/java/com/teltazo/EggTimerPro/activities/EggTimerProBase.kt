/*
 * Drives the egg timer setup screen: it picks the easy or expert layout from the shared Settings,
 * keeps the controls and the stored settings in step, and shows the cooking time that Settings
 * works out. Each control change writes to settings first and then calls calculate, which redraws
 * the time label unless the locked flag is set while setSettings rebuilds the screen. Child
 * screens are started with request codes, and their results come back through onActivityResult to
 * the matching setter. Settings are written back through EggTimerApp when the activity pauses,
 * stops or is destroyed.
 */
package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.fragments.AltitudeFragment
import com.teltazo.EggTimerPro.model.Doneness
import com.teltazo.EggTimerPro.model.EggClassEU
import com.teltazo.EggTimerPro.model.EggClassRU
import com.teltazo.EggTimerPro.model.EggClassType
import com.teltazo.EggTimerPro.model.EggClassUS
import com.teltazo.EggTimerPro.model.EggStartState
import com.teltazo.EggTimerPro.model.Settings
import com.teltazo.EggTimerPro.model.TemperatureUnit
import com.teltazo.EggTimerPro.model.WeightUnit
import com.teltazo.common.util.AudioState

/**
 * Abstract screen base that also receives AltitudeFragment change notices through propertyChanged,
 * so an altitude edit refreshes the shown time.
 */
abstract class EggTimerProBase : Activity(), AltitudeFragment.INotifyChanged {

    /**
     * Created on a fresh start, or found again by the tag "altitudeFragment" after the activity is
     * recreated from a saved state.
     */
    private var altitudeFragment : AltitudeFragment? = null
    /**
     * True only inside setSettings, so the many calculate calls made while the controls are filled
     * in do nothing; setSettings clears it and then calculates once.
     */
    private var locked = false
    /**
     * Assigned first thing in onCreate; setSettings and the listeners read it, so any use before
     * that throws.
     */
    lateinit var settings : Settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = EggTimerApp.getSettings()
        // setSettings calls setContentView, so it must run before runAnimations, which looks up
        // R.id.touch in that layout.
        setSettings(savedInstanceState)
        runAnimations()
        checkSilentMode()
    }

    override fun onResume() {
        super.onResume()
        runAnimations()
    }

    override fun onStop() {
        EggTimerApp.writeSettings()
        super.onStop()
    }

    override fun onPause() {
        EggTimerApp.writeSettings()
        super.onPause()
    }

    override fun onDestroy() {
        EggTimerApp.writeSettings()
        super.onDestroy()
    }

    private fun runAnimations() {
        // Both layouts must contain an ImageView with id touch, or the !! below throws.
        val animation = AnimationUtils.loadAnimation(this, R.anim.alpha)
        val background = findViewById<ImageView>(R.id.touch)
        background!!.startAnimation(animation)
    }

    private fun checkSilentMode() {
        // The flag is set whether or not the dialog was shown, so the silent check runs only while
        // isAudioStateChecked is still false.
        if (!settings.isAudioStateChecked) {
            if (AudioState.isMediaSilent(applicationContext)) {
                this.startSilentDialog()
            }
            settings.isAudioStateChecked = true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Volume keys change the media stream here, and returning true skips super.onKeyDown;
        // every other key falls through to it.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioState.increaseMediaVolume(this)
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioState.decreaseMediaVolume(this)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setSettings(instanceState: Bundle?) {
        // Lock first so that the setters below only fill in the controls and do not redraw the
        // time each time.
        locked = true
        if (!settings.isExpertMode)
            setContentView(R.layout.egg_timer_easy)
        else
            setContentView(R.layout.egg_timer_expert)
        if (!settings.isExpertMode)
            // -1 makes setEggSize derive the class from the stored weight instead of taking a list
            // choice.
            this.setEggSize(-1)
        else {
            this.setEggWeightExpert(true)
            this.setEggStartExpert(true)
        }
        // -1 makes setDoneness reuse the stored doneness.
        this.setDoneness(-1)
        this.addEventHandler()
        // A null bundle means a fresh start, or a rebuild after the settings screen returned; then
        // a new fragment replaces the container. Otherwise the fragment manager has already
        // restored the old one, so it is looked up by tag, and the cast throws if none is found.
        if (instanceState == null) {
            this.altitudeFragment = AltitudeFragment()
            val ft = fragmentManager.beginTransaction()
            ft.replace(R.id.fragmentContainer, altitudeFragment, "altitudeFragment")
            ft.commit()
        } else {
            this.altitudeFragment = fragmentManager.findFragmentByTag("altitudeFragment") as AltitudeFragment
        }
        // Unlock before calculate, or the final redraw would be skipped too.
        this.locked = false
        this.calculate()
    }

    /**
     * The seek bar holds an offset from the lower weight limit: one step per gram, or one step per
     * 0.05 oz. With ounce limits of 1.5 and 2.5 and a current 2.0 oz, max is round(1.0 / 0.05) =
     * 20 and progress is round(0.5 / 0.05) = 10. Listeners pass false so they do not set the
     * progress again from inside their own change callback.
     */
    private fun setEggWeightExpert(setProgress : Boolean) {
        val weight = findViewById<SeekBar>(R.id.eggWeight)
        if (setProgress) {
            if(settings.weightUnit == WeightUnit.Gram) {
                weight.max = Math.round(settings.getWeightUpperLimit(settings.weightUnit) - settings.getWeightLowerLimit(settings.weightUnit)).toInt()
                weight.progress = Math.round(settings.weightCurrentUnit - settings.getWeightLowerLimit(WeightUnit.Gram)).toInt()
            } else {
                // Ounce scale moves in steps of 0.05 oz
                weight.max = Math.round((settings.getWeightUpperLimit(settings.weightUnit) - settings.getWeightLowerLimit(settings.weightUnit))/0.05).toInt()
                weight.progress = Math.round((settings.weightCurrentUnit - settings.getWeightLowerLimit(WeightUnit.Ounce))/0.05).toInt()
            }
        }
        // Ounces are rounded to hundredths, so 2.5582 becomes 255.82, then 256, then "2.56".
        if(settings.weightUnit == WeightUnit.Gram)
            findViewById<TextView>(R.id.labelEggSize).text = String.format(resources.getString(R.string.eggSizeGramm), Math.round(settings.weightCurrentUnit))
        else
            findViewById<TextView>(R.id.labelEggSize).text = String.format(resources.getString(R.string.eggSizeOunce), (Math.round(settings.weightCurrentUnit * 100) / 100.0).toString())

        this.setEggSizeIcon()
    }

    /**
     * The seek bar holds whole-degree offsets from the lower limit. With limits 4 and 30 and a
     * start temperature of 20.4, max is 30 - 4 = 26 and progress is round(16.4) = 16.
     */
    private fun setEggStartExpert(setProgress: Boolean) {
        val temp = findViewById<SeekBar>(R.id.eggStartTemp)
        if (setProgress) {
            temp.max = Math.round(settings.getTemperatureUpperLimit(settings.temperatureUnit)).toInt() - Math.round(settings.getTemperatureLowerLimit(settings.temperatureUnit)).toInt()
            temp.progress = Math.round(settings.startTemperatureCurrentUnit - settings.getTemperatureLowerLimit(settings.temperatureUnit)).toInt()
        }
        // The label's format string depends on the unit, and the value is the rounded current-unit
        // temperature.
        var resId = 0
        if (settings.temperatureUnit==TemperatureUnit.Celsius)
            resId = R.string.startTempCelsius
        else
            resId = R.string.startTempFahrenheit
        findViewById<TextView>(R.id.labelStartTemperature).text = String.format(resources.getString(resId), Math.round(settings.startTemperatureCurrentUnit).toInt())
        this.setTemperatureIcon()
    }

    private fun addEventHandler() {
        // Expert mode uses seek bars with listeners. Easy mode shows buttons whose text comes from
        // settings; their lists are opened by the public methods that take a View.
        if (settings.isExpertMode) {
            findViewById<SeekBar>(R.id.eggWeight).setOnSeekBarChangeListener(weightChanged)
            this.setEggWeightExpert(true)
            findViewById<SeekBar>(R.id.eggStartTemp).setOnSeekBarChangeListener(eggStartTempChanged)
            this.setEggStartExpert(true)
        } else {
            this.setEggSizeButtonText()
            this.setStartTemperatureLabel(-1)
        }
    }

    /**
     * Request codes match the startActivityForResult calls: 1 settings, 2 egg manager, 3 wait
     * form, 5 doneness, 6 egg size, 7 start temperature. For 5 to 7 the result code is the chosen
     * list index plus RESULT_FIRST_USER, so a cancel gives -1, which only redraws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A result of 1 from the settings screen rebuilds the whole screen with a null bundle,
            // since mode, units or class type may have changed, and then saves.
            1 -> if (resultCode == 1) {
                setSettings(null)
                EggTimerApp.writeSettings()
            }
            // The egg manager asks for the timer by returning 3.
            2 -> if (resultCode == 3)
                startWaitForm()
            // Any return from the wait form clears the egg list, whatever its result code.
            3 -> settings.eggs.clear()
            5 -> setDoneness(resultCode - RESULT_FIRST_USER)
            6 -> setEggSize(resultCode - RESULT_FIRST_USER)
            7 -> setStartTemperatureLabel(resultCode - RESULT_FIRST_USER)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu, menu)
        return true
    }

    /**
     * The icon follows the stored weight through the class table of the current class type; any
     * other type leaves the image unchanged.
     */
    private fun setEggSizeIcon() {
        val imageView = findViewById<ImageView>(R.id.imageEggSize)
        if (settings.eggClassType == EggClassType.EU)
            imageView.setImageResource(EggClassEU.toResID(settings.weight))
        else if (settings.eggClassType == EggClassType.US)
            imageView.setImageResource(EggClassUS.toResID(settings.weight))
        else if (settings.eggClassType == EggClassType.RU)
            imageView.setImageResource(EggClassRU.toResID(settings.weight))
    }

    /**
     * 0 means fridge and 1 means room; a negative or other index keeps the stored temperature. The
     * button text comes from the state derived from the stored temperature, so it matches even
     * after an expert-mode value.
     */
    private fun setStartTemperatureLabel(item: Int) {
        if (item >= 0) {
            when (item) {
                0 -> settings.setStartTemperature(EggStartState.Fridge)
                1 -> settings.setStartTemperature(EggStartState.Room)
            }
        }
        findViewById<Button>(R.id.startTemperature).text = resources.getStringArray(R.array.startTemperatures)[EggStartState.toInt(EggStartState.toState(settings.startTemperature))]
        setTemperatureIcon()
        calculate()
    }

    private fun setTemperatureIcon() {
        // Only 0 and 1 pick a drawable; any other value keeps the previous image.
        when (settings.temperatureBorderLimit) {
            0 -> findViewById<ImageView>(R.id.imageStartTemp).setImageResource(R.drawable.temperature1)
            1 -> findViewById<ImageView>(R.id.imageStartTemp).setImageResource(R.drawable.temperature2)
        }
    }

    private fun setEggSizeButtonText() {
        val buttonEggsize = findViewById<Button>(R.id.eggSize)
        if (settings.eggClassType == EggClassType.EU) {
            buttonEggsize.text = resources.getStringArray(R.array.euEggSize)[EggClassEU.toInt(settings.eggClassEU)]
            findViewById<TextView>(R.id.labelEggSize).setText(R.string.eggSizeEU)
        } else if (settings.eggClassType == EggClassType.US) {
            buttonEggsize.text = resources.getStringArray(R.array.usEggSize)[EggClassUS.toInt(settings.eggClassUS)]
            findViewById<TextView>(R.id.labelEggSize).setText(R.string.eggSizeUS)
        } else if (settings.eggClassType == EggClassType.RU) {
            buttonEggsize.text = resources.getStringArray(R.array.ruEggSize)[EggClassRU.toInt(settings.eggClassRU)]
            findViewById<TextView>(R.id.labelEggSize).setText(R.string.eggSizeRU)
        }
    }

    /**
     * The index is turned back into a class weight, so the stored weight snaps to its class. For
     * -1, the current weight is first mapped to its class index, and that class's weight is stored
     * again. An unknown class type leaves the weight as it is, but the button, icon and time are
     * still redrawn.
     */
    private fun setEggSize(index: Int) {
        var index = index
        if (settings.eggClassType == EggClassType.EU) {
            if (index == -1)
                index = EggClassEU.toInt(EggClassEU.toClass(settings.weight))
            settings.setWeight(EggClassEU.indexToClass(index))
        } else if (settings.eggClassType == EggClassType.RU) {
            if (index == -1)
                index = EggClassRU.toInt(EggClassRU.toClass(settings.weight))
            settings.setWeight(EggClassRU.indexToClass(index))
        } else if (settings.eggClassType == EggClassType.US) {
            if (index == -1)
                index = EggClassUS.toInt(EggClassUS.toClass(settings.weight))
            settings.setWeight(EggClassUS.indexToClass(index))
        }
        this.setEggSizeButtonText()
        this.setEggSizeIcon()
        this.calculate()
    }

    /**
     * Indexes 0 to 5 map to doneness steps and their egg images in order; any other value changes
     * nothing, but the time is still redrawn.
     */
    private fun setDoneness(item: Int) {
        var item = item
        if (item == -1)
            item = Doneness.toInt(settings.doneness)
        val imageView = findViewById<ImageView>(R.id.imageDoneness)
        when (item) {
            0 -> {
                settings.doneness = Doneness.Runny
                imageView.setImageResource(R.drawable.egg1)
            }
            1 -> {
                settings.doneness = Doneness.PartlySet
                imageView.setImageResource(R.drawable.egg2)
            }
            2 -> {
                settings.doneness = Doneness.Set
                imageView.setImageResource(R.drawable.egg3)
            }
            3 -> {
                settings.doneness = Doneness.Waxy
                imageView.setImageResource(R.drawable.egg4)
            }
            4 -> {
                settings.doneness = Doneness.Hard
                imageView.setImageResource(R.drawable.egg5)
            }
            5 -> {
                settings.doneness = Doneness.Crumbly
                imageView.setImageResource(R.drawable.egg6)
            }
        }
        this.calculate()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemAbout -> {
                startAbout()
                return true
            }
            R.id.itemExit -> {
                // Exit only moves the task to the background; the activity is not finished here.
                moveTaskToBack(true)
                return true
            }
            R.id.itemHelp -> {
                startHelp()
                return true
            }
            R.id.itemSettings -> {
                startSettings()
                return true
            }
        }
        // Unhandled items return false so the default menu handling can run.
        return false
    }

    private fun startAbout() {
        startActivity(Intent(this@EggTimerProBase, About::class.java))
    }

    private fun startHelp() {
        startActivity(Intent(this@EggTimerProBase, HelpActivity::class.java))
    }

    private fun startSettings() {
        startActivityForResult(Intent(this@EggTimerProBase, SettingsView::class.java), 1)
    }

    /**
     * Request code 2; a result of 3 starts the timer in onActivityResult.
     */
    fun startEggManger(v: View) {
        startActivityForResult(Intent(this@EggTimerProBase, EggManager::class.java), 2)
    }

    fun startDonenessList(v: View) {
        startActivityForResult(Intent(this@EggTimerProBase, DonenessList::class.java), 5)
    }

    private fun startSilentDialog() {
        // Started without a request code, so nothing comes back through onActivityResult.
        this.startActivity(Intent(this, Silent::class.java))
    }

    fun startEggSizeList(v: View) {
        // ListDialog gets the class names as "items" and a "caption". If the class type is none of
        // the three, both extras are missing. The chosen index returns as a result code through
        // request 6.
        val intent = Intent(this@EggTimerProBase, ListDialog::class.java)
        if (settings.eggClassType == EggClassType.EU) {
            intent.putExtra("items", resources.getStringArray(R.array.euEggSize))
            intent.putExtra("caption", resources.getString(R.string.eggSizeEU))
        }
        else if (settings.eggClassType == EggClassType.US) {
            intent.putExtra("items", resources.getStringArray(R.array.usEggSize))
            intent.putExtra("caption", resources.getString(R.string.eggSizeUS))
        }
        else if (settings.eggClassType == EggClassType.RU) {
            intent.putExtra("items", resources.getStringArray(R.array.ruEggSize))
            intent.putExtra("caption", resources.getString(R.string.eggSizeRU))
        }
        startActivityForResult(intent, 6)
    }

    fun startTemperatureList(v: View) {
        val intent = Intent(this@EggTimerProBase, ListDialog::class.java)
        intent.putExtra("items", resources.getStringArray(R.array.startTemperatures))
        intent.putExtra("caption", resources.getString(R.string.startTemperature))
        startActivityForResult(intent, 7)
    }

    fun quickStart(v: View) {
        // The wait form needs at least one egg, so an empty list gets one built from the current
        // settings; existing eggs are kept.
        if(settings.eggs.size == 0)
            settings.addEggWithCurrentSettings()
        this.startWaitForm()
    }

    private fun startWaitForm() {
        // The elapsed time is reset before each start, so the timer does not resume an earlier
        // run.
        settings.eggs.elapsedTime = 0
        startActivityForResult(Intent(this@EggTimerProBase, WaitForm::class.java), 3)
    }

    /**
     * This is the single place the time label is drawn, from Settings' cooking time string; it
     * does nothing while locked.
     */
    private fun calculate() {
        if (!locked) {
            findViewById<TextView>(R.id.labelTime).text = settings.cookingTimeString
        }
    }

    /**
     * The progress is turned back into a temperature by adding the lower limit: a lower limit of 4
     * and a progress of 16 store 20. fromUser is not checked, so changes made by
     * setEggStartExpert(true) also run this.
     */
    private val eggStartTempChanged = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            settings.setStartTemperature(progress + settings.getTemperatureLowerLimit(settings.temperatureUnit), settings.temperatureUnit)
            setEggStartExpert(false)
            calculate()
        }
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Grams add the lower limit to the progress; ounces scale it by 0.05 first, so a progress of
     * 10 above 1.5 oz stores 2.0 oz. This also runs for changes made in code, such as during
     * setSettings while locked, when calculate does nothing.
     */
    private val weightChanged = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if(settings.weightUnit == WeightUnit.Gram)
                settings.setWeight(progress + settings.getWeightLowerLimit(WeightUnit.Gram), WeightUnit.Gram)
            else
                settings.setWeight((0.05 * progress) + settings.getWeightLowerLimit(WeightUnit.Ounce), WeightUnit.Ounce)
            setEggWeightExpert(false)
            calculate()
        }
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Only the "Altitude" property, in any letter case, triggers a redraw; other names are
     * ignored.
     */
    override fun propertyChanged(property: String) {
        if (property.equals("Altitude", ignoreCase = true))
            this.calculate()
    }
}
