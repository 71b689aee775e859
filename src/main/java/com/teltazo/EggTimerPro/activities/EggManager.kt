/*
 * Shows how many eggs the settings hold and lets the user add one, clear all, start the timer or
 * cancel. Each choice sets a result code for the launching activity: 0 for cancel, 1 for an added
 * egg, 2 for removed eggs and 3 for start, which is also used after adding. Remove and start do
 * nothing while the list is empty, and their labels are greyed out then.
 */
package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.R

class EggManager : Activity() {
    /**
     * Fetched once when the activity is constructed; the add and clear buttons change the eggs
     * through it before the screen finishes.
     */
    private val settings = EggTimerApp.getSettings()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manage_eggs)
        setTitle(R.string.eggPotManager)
        setSettings()
    }

    private fun setSettings() {

        // Only the colours change when there are no eggs; the views stay clickable, so buttonClick
        // checks the count again.
        if (settings.eggs.size == 0) {
            findViewById<TextView>(R.id.removeAllEggs).setTextColor(getColor(R.color.disabled))
            findViewById<TextView>(R.id.removeAllEggsDesc).setTextColor(getColor(R.color.disabled))
            findViewById<TextView>(R.id.startTimerLabel).setTextColor(getColor(R.color.disabled))
            findViewById<TextView>(R.id.startTimerDesc).setTextColor(getColor(R.color.disabled))
        }

        val numberOfEggs: String
        // Exactly one egg uses a fixed string; any other count, zero included, is filled into the
        // plural format, so 3 eggs gives that format with 3.
        if (settings.eggs.size == 1) {
            numberOfEggs = this.resources.getString(R.string.currentEgg)
        } else {
            val currentMultipleNumberOfEggsString = this.resources.getString(R.string.currentEggs)
            numberOfEggs = String.format(currentMultipleNumberOfEggsString, settings.eggs.size)
        }


        findViewById<TextView>(R.id.numberOfEggs).text = numberOfEggs

    }

    fun buttonClick(v: View) {

        // The default result is 0, so a click on remove or start with no eggs leaves 0 and keeps
        // the screen open.
        setResult(0)

        if (v === findViewById<View>(R.id.cancelEggManager)) {
            setResult(0)
            finish()
        }

        if (v === findViewById<View>(R.id.addEgg)) {
            //Add one egg
            settings.addEggWithCurrentSettings()
            setResult(1)
            finish()
        }

        // Adds an egg like addEgg but returns 3, so the caller goes straight on to start the
        // timer.
        if (v === findViewById<View>(R.id.addEggStart)) {
            //Add one egg
            settings.addEggWithCurrentSettings()
            setResult(3)
            finish()
        }

        if (v === findViewById<View>(R.id.removeEggs)) {
            //Remove all eggs
            if (settings.eggs.size > 0) {
                settings.eggs.clear()
                setResult(2)
                finish()
            }
        }

        if (v === findViewById<View>(R.id.startTimer)) {
            //User want's to start the timer so lets go
            if (settings.eggs.size > 0) {
                setResult(3)
                finish()
            }
        }

    }
}
