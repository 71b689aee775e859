/*
 * Asks the user to turn on location; one button opens the system location settings, and the other
 * just closes.
 */
package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.teltazo.EggTimerPro.R

class GpsDialog : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gps)
        setTitle("GPS")
    }

    fun startGPSSettings(v: View) {
        finish()
        // Opens the location source settings screen; since this dialog is already finishing, it is
        // not shown again afterwards.
        startActivityForResult(
                android.content.Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                0)
    }

    fun cancelClicked(v: View) {
        finish()
    }
}
