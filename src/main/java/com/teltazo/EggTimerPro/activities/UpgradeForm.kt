/*
 * Shows the upgrade screen and offers two layout onClick handlers, both of which finish the
 * activity.
 */
package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.teltazo.EggTimerPro.R

class UpgradeForm : Activity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upgrade)
        setTitle(R.string.upgrade)
    }

    fun upgradeClicked(v: View) {
        try {
            val i = Intent(Intent.ACTION_VIEW)
            // Opens the store details page through a market URI. When no app handles the URI,
            // startActivity throws and the catch shows the noMarket toast.
            i.data = Uri.parse("market://details?id=com.teltazo.EggTimerPro.AdFree")
            startActivity(i)
        } catch (e: Exception) {
            Toast.makeText(this, getText(R.string.noMarket), Toast.LENGTH_SHORT).show()
        }

        // Finishes in every case, whether or not the store opened.
        finish()
    }

    fun cancelClicked(v: View) {
        finish()
    }
}
