/*
 * Adds ads to WaitFormBase. A banner is created and loaded into the ad container in onCreate, and
 * an interstitial is loaded there too and shown when the timer finishes. The app is muted for ads
 * while waiting and unmuted once soundFinished is called. onResume, onPause and onDestroy forward
 * the lifecycle to the banner.
 */
package com.teltazo.EggTimerPro.activities

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.LinearLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.teltazo.EggTimerPro.R

class WaitForm : WaitFormBase() {
    lateinit var adView: AdView
    lateinit var interstitial: InterstitialAd

    override fun onDestroy() {
        // Destroys the banner before super.onDestroy so it releases its resources while the
        // activity is still valid.
        adView.destroy()
        super.onDestroy()
    }

    fun upgradeClicked(v: View) {
        startActivityForResult(Intent(this, UpgradeForm::class.java), 3)
    }

    override fun onResume() {
        // Muted again on every resume, because soundFinished may have unmuted it earlier.
        MobileAds.setAppMuted(true)
        super.onResume()
        adView.resume()
    }

    override fun onPause() {
        adView.pause()
        super.onPause()
    }

    override fun timerFinished() {
        // timerFinished may arrive on a background thread, and showing the interstitial has to
        // happen on the UI thread, so the call is posted there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    doShowInterstitial()
                }
            })
        } else {
            doShowInterstitial()
        }
    }

    private fun doShowInterstitial() {
        // Show an interstitial ad if it is ready.
        if (interstitial.isLoaded()) {
            interstitial.show()
        }
    }

    public override fun soundFinished() {
        MobileAds.setAppMuted(false)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both steps run after super.onCreate. addTestAd looks up R.id.ad, so the content view
        // must already be set.
        createInterstitialAd()

        addTestAd()
    }

    private fun createInterstitialAd() {
        // Create the interstitial
        this.interstitial = InterstitialAd(this)
        interstitial.setAdUnitId(getString(R.string.adInterstitial))

        // Create ad request.
        val adRequest = AdRequest.Builder().build()

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest)

        MobileAds.initialize(applicationContext)

        MobileAds.setAppMuted(true)
    }

    private fun addTestAd() {
        adView = AdView(this)
        adView.adSize = AdSize.SMART_BANNER
        adView.adUnitId = getString(R.string.adWaitForm)

        // Devices listed with addTestDevice get test ads instead of live ads.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("TEST_DEVICE_ID").build()

        if (adView.adSize != null || adView.adUnitId != null)
            adView.loadAd(adRequest)

        val linearLayout = findViewById<LinearLayout>(R.id.ad)
        // The banner is created in code and appended to the layout's ad container.
        linearLayout.addView(adView)
    }
}
