/*
 * Decides where the app starts: the intro when the settings report a first run for the current
 * version code, otherwise the main timer screen. It then finishes, so Back does not return here.
 */
package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.misc.Utils
import com.teltazo.EggTimerPro.model.Settings

class MainActivity : Activity() {
    lateinit var settings: Settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.settings = EggTimerApp.getSettings()

        var c: Class<*> = EggTimerPro::class.java

        // The check is passed the app's version code, so the answer depends on the version as well
        // as on a stored flag.
        if (settings.isFirstRun(Utils.getVersionCode(applicationContext))) {
            c = IntroActivity::class.java
        }

        startActivity(Intent(this, c))
        finish()
    }
}
