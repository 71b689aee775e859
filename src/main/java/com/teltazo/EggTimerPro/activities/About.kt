package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.NavUtils
import android.view.MenuItem
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.misc.Utils
import com.teltazo.common.ui.UiHelper

class About : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = actionBar
        // Needs a theme that provides an action bar; the !! throws if actionBar is null.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.about)
        UiHelper.setTextViewText(this, R.id.applicationVersion, Utils.getVersionName(applicationContext))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
        // This is called when the Home (Up) button is pressed
        // in the action bar.
        // Use NavUtils in the Support Package to ensure proper handling of Up.
        NavUtils.navigateUpFromSameTask(this)
        // Returning true marks the Up press as handled, so the superclass does not process it as
        // well.
        return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
