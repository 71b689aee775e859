/*
 * Shows the shared settings object on one screen and edits it there. Three rows toggle check boxes
 * and five rows open spinners, whose choices map to model values by position. onCreate finds every
 * view, makes this activity the listener of each spinner, fills each spinner from a string array
 * and then copies the current settings into the views. Edits are assigned to the settings
 * properties as they happen, and each one calls setResult(1) so the calling activity gets that
 * result code. Labels are correct only while each array's index order matches the model's toInt
 * and fromLong numbers.
 */
package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.NavUtils
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView

import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.model.AltitudeUnit
import com.teltazo.EggTimerPro.model.EggClassType
import com.teltazo.EggTimerPro.model.Settings
import com.teltazo.EggTimerPro.model.SoundProfile
import com.teltazo.EggTimerPro.model.TemperatureUnit
import com.teltazo.EggTimerPro.model.WeightUnit
import com.teltazo.common.ui.UiHelper

class SettingsView : Activity(), AdapterView.OnItemSelectedListener {
    /**
     * Taken from EggTimerApp.getSettings(); this class changes it only by assigning its
     * properties.
     */
    lateinit var settings: Settings
    lateinit var clockTickBox: CheckBox
    lateinit var screenOnBox: CheckBox
    lateinit var expertCheckBox: CheckBox
    lateinit var unitWeightSpinner: Spinner
    lateinit var unitWeightText: TextView
    lateinit var unitTemperatureSpinner: Spinner
    lateinit var unitTemperatureText: TextView
    lateinit var unitAltitudeSpinner: Spinner
    lateinit var unitAltitudeText: TextView
    lateinit var eggClassTypeSpinner: Spinner
    lateinit var eggClassTypeText: TextView
    lateinit var soundProfileSpinner: Spinner
    /**
     * Each spinner is paired with a text view that shows the label of the current choice beside
     * it.
     */
    lateinit var soundProfilText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings)
        val actionBar = actionBar
        // The non-null assertion throws if the activity's theme has no action bar; the up arrow it
        // enables is handled in onOptionsItemSelected.
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        settings = EggTimerApp.getSettings()
        expertCheckBox = findViewById(R.id.expertMode)
        clockTickBox = findViewById(R.id.clockTick)
        screenOnBox = findViewById(R.id.screenOn)

        unitWeightSpinner = findViewById(R.id.unitWeight)
        unitWeightText = findViewById(R.id.unitWeightText)
        // A spinner also reports a selection after layout, and that call comes through
        // onItemSelected like a user's choice.
        unitWeightSpinner.onItemSelectedListener = this
        UiHelper.setSpinnerAdapter(this, unitWeightSpinner, R.array.unitWeight, R.layout.simple_spinner_dropdown)

        unitTemperatureSpinner = findViewById(R.id.unitTemperature)
        unitTemperatureText = findViewById(R.id.unitTemperatureText)
        unitTemperatureSpinner.onItemSelectedListener = this
        UiHelper.setSpinnerAdapter(this, unitTemperatureSpinner, R.array.unitTemperature, R.layout.simple_spinner_dropdown)

        unitAltitudeSpinner = findViewById(R.id.unitAltitude)
        unitAltitudeText = findViewById(R.id.unitAltitudeText)
        unitAltitudeSpinner.onItemSelectedListener = this
        UiHelper.setSpinnerAdapter(this, unitAltitudeSpinner, R.array.unitAltitude, R.layout.simple_spinner_dropdown)

        eggClassTypeSpinner = findViewById(R.id.eggClassType)
        eggClassTypeText = findViewById(R.id.eggClassTypeText)
        eggClassTypeSpinner.onItemSelectedListener = this
        UiHelper.setSpinnerAdapter(this, eggClassTypeSpinner, R.array.eggClassType, R.layout.simple_spinner_dropdown)

        soundProfileSpinner = findViewById(R.id.soundProfile)
        soundProfilText = findViewById(R.id.soundProfileText)
        soundProfileSpinner.onItemSelectedListener = this
        UiHelper.setSpinnerAdapter(this, soundProfileSpinner, R.array.soundProfileArray, R.layout.simple_spinner_dropdown)

        // Runs last because it writes into every view found above and selects positions in the
        // adapters just attached.
        setSettings()
    }

    private fun setSettings() {
        // set Setting for txt fields
        expertCheckBox.isChecked = settings.isExpertMode
        clockTickBox.isChecked = settings.isClockTick
        screenOnBox.isChecked = settings.isScreenOn
        // The model value becomes an array index; for example, if toInt returns 1, the second
        // entry of unitWeight is shown. An index past the end of the array throws.
        unitWeightText.text = resources.getStringArray(R.array.unitWeight)[WeightUnit.toInt(settings.weightUnit)]
        unitTemperatureText.text = resources.getStringArray(R.array.unitTemperature)[TemperatureUnit.toInt(settings.temperatureUnit)]
        unitAltitudeText.text = resources.getStringArray(R.array.unitAltitude)[AltitudeUnit.toInt(settings.altitudeUnit)]
        eggClassTypeText.text = resources.getStringArray(R.array.eggClassType)[EggClassType.toInt(settings.eggClassType)]
        soundProfilText.text = resources.getStringArray(R.array.soundProfileArray)[SoundProfile.toInt(settings.soundProfile)]

        // set Setting for spinners
        unitWeightSpinner.setSelection(WeightUnit.toInt(settings.weightUnit))
        // Positions use the same toInt numbers as the labels above, so each spinner and its text
        // view show the same entry.
        unitTemperatureSpinner.setSelection(TemperatureUnit.toInt(settings.temperatureUnit))
        unitAltitudeSpinner.setSelection(AltitudeUnit.toInt(settings.altitudeUnit))
        eggClassTypeSpinner.setSelection(EggClassType.toInt(settings.eggClassType))
        soundProfileSpinner.setSelection(SoundProfile.toInt(settings.soundProfile))
    }

    /**
     * Handles a tap on a row view by its id. Toggle rows flip the check box and copy its new state
     * into settings. Picker rows open their spinner's dropdown with performClick, and the choice
     * arrives later in onItemSelected.
     */
    fun itemClicked(v: View) {
        if (v.id == R.id.expertModeItem) {
            expertCheckBox.isChecked = !expertCheckBox.isChecked
            settings.isExpertMode = expertCheckBox.isChecked
        } else if (v.id == R.id.clockTickItem) {
            clockTickBox.isChecked = !clockTickBox.isChecked
            settings.isClockTick = clockTickBox.isChecked
        } else if (v.id == R.id.screenOnItem) {
            screenOnBox.isChecked = !screenOnBox.isChecked
            settings.isScreenOn = screenOnBox.isChecked
        } else if (v.id == R.id.unitWeightItem) {
            unitWeightSpinner.performClick()
        } else if (v.id == R.id.unitAltitudeItem) {
            unitAltitudeSpinner.performClick()
        } else if (v.id == R.id.eggClassTypeItem) {
            eggClassTypeSpinner.performClick()
        } else if (v.id == R.id.unitTemperatureItem) {
            unitTemperatureSpinner.performClick()
        } else if (v.id == R.id.soundProfileItem) {
            soundProfileSpinner.performClick()
        }
        // Reached for every id, including one that matches no branch.
        setResult(1)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Goes to the parent activity and ends this one, which returns true so the
                // framework does no further handling.
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The position is widened to Long for fromLong, then the label is looked up from the stored
     * value, not from pos. For example, choosing position 2 stores fromLong(2), and toInt of that
     * value picks the third array entry.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        if (parent === unitAltitudeSpinner) {
            settings.altitudeUnit = AltitudeUnit.fromLong(pos.toLong())
            unitAltitudeText.text = resources.getStringArray(R.array.unitAltitude)[AltitudeUnit.toInt(settings.altitudeUnit)]
        } else if (parent === unitTemperatureSpinner) {
            settings.temperatureUnit = TemperatureUnit.fromLong(pos.toLong())
            unitTemperatureText.text = resources.getStringArray(R.array.unitTemperature)[TemperatureUnit.toInt(settings.temperatureUnit)]
        } else if (parent === unitWeightSpinner) {
            settings.weightUnit = WeightUnit.fromLong(pos.toLong())
            unitWeightText.text = resources.getStringArray(R.array.unitWeight)[WeightUnit.toInt(settings.weightUnit)]
        } else if (parent === eggClassTypeSpinner) {
            settings.eggClassType = EggClassType.fromLong(pos.toLong())
            eggClassTypeText.text = resources.getStringArray(R.array.eggClassType)[EggClassType.toInt(settings.eggClassType)]
        } else if (parent === soundProfileSpinner) {
            settings.soundProfile = SoundProfile.fromLong(pos.toLong())
            soundProfilText.text = resources.getStringArray(R.array.soundProfileArray)[SoundProfile.toInt(settings.soundProfile)]
        }
        // Called even when parent matches none of the spinners.
        setResult(1)
    }

    /**
     * When nothing is selected, settings and labels keep their last values.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>) {}
}
