/*
 * Shows the silent layout, and close ends it, with the View parameter that a layout onClick
 * handler needs.
 */
package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.teltazo.EggTimerPro.R

class Silent : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.silent)
    }

    fun close(v: View) {
        finish()
    }
}
