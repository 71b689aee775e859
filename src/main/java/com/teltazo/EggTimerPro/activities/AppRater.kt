/*
 * Shows a rating prompt whose three buttons each close the screen. One opens the store page for
 * this package, one hands a prefilled feedback mail to a chooser, and one just closes. A missing
 * store or mail app only shows a short toast.
 */
package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.misc.Utils

class AppRater : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_rater)
        setTitle(R.string.rate)
    }

    /**
     * The View parameter is unused; the signature matches what a layout click handler needs.
     */
    fun rateClicked(v: View) {
        //start the app - detail page
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // The store URI is built from this app's own package name, so each package id opens
            // its own page.
            intent.data = Uri.parse("market://details?id=" + packageName)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast
                    .makeText(
                            this,
                            getText(R.string.noMarket),
                            Toast.LENGTH_SHORT)
                    .show()
        }

        // finish runs whether or not the store opened, so the prompt never stays up after a
        // choice.
        finish()
    }

    fun feedbackClicked(v: View) {

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf("feedback@mail.example"))
        // The subject joins the app name and version name, so each message names the release it
        // came from.
        intent.putExtra(
                Intent.EXTRA_SUBJECT, "Feedback " + EggTimerApp.getApplicationName() + " " + Utils.getVersionName(applicationContext))
        intent.putExtra(
                Intent.EXTRA_TEXT,
                "<please provide feedback in english or german>")

        try {
            // A chooser lets the user pick a mail app; if none can take ACTION_SEND, the catch
            // shows a toast instead.
            startActivity(Intent.createChooser(intent, "Send mail..."))
        } catch (e: ActivityNotFoundException) {
            Toast
                    .makeText(
                            this,
                            getText(R.string.noMailClients),
                            Toast.LENGTH_SHORT)
                    .show()
        }

        finish()
    }

    fun cancelClicked(v: View) {
        finish()
    }
}
