package com.teltazo.EggTimerPro.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.teltazo.EggTimerPro.R

class EggTimerPro : EggTimerProBase() {

    /**
     * Assigned in onCreate by addTestAd. The lifecycle methods below rely on that having run.
     */
    lateinit var adView: AdView

    /** Called when the activity is about to be destroyed.  */
    override fun onDestroy() {

        // A call to {@link AdView#destroy()} should be made in the
        // containing
        // Activity or Fragment's corresponding lifecycle method, if such a
        // method
        // exists. Similarly, the {@link AdView#resume()} and
        // {@link AdView#pause()}
        // methods should also be called within the containing
        // Activity/Fragment's
        // onResume() and onPause() methods. Failure to do so may result in
        // unexpected behavior.
        adView.destroy()
        super.onDestroy()

    }

    override fun onResume() {
        super.onResume()
        adView.resume()
    }

    public override fun onPause() {
        // The ad is paused before super.onPause, and resumed only after super.onResume.
        adView.pause()
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base activity gets the menu item first. Upgrade is handled only when the base
        // declines it.
        if (!super.onOptionsItemSelected(item)) {

            when (item.getItemId()) {
                R.id.itemUpgrade -> {
                    startProLink()
                    return true
                }
                else -> return false
            }
        }

        return true
    }

    /**
     * Opens the store page of the ad-free version.
     */
    private fun startProLink() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri
                .parse("market://details?id=com.teltazo.EggTimerPro.AdFree")
        startActivity(intent)
    }

    /** Called when the activity is first created.  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize the Google Mobile Ads SDK library.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID")
        // findViewById in addTestAd needs super.onCreate to have set a layout containing R.id.ad.
        addTestAd()
    }

    /**
     * Add adView and load a test ad request.
     */
    private fun addTestAd() {
        // Create the adView.
        adView = AdView(this)

        // SMART_BANNER sizes the banner to the screen width.
        adView.adSize = AdSize.SMART_BANNER
        adView.adUnitId = getString(R.string.adMainForm)

        val testAdRequest = AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB") // An
                // emulator
                .addTestDevice("TEST_DEVICE_ID")
                .build()

        // load the ad
        if (adView.adSize != null || adView.adUnitId != null) {
            adView.loadAd(testAdRequest)
        }

        // Throws if the current layout has no LinearLayout with id ad.
        val layout = findViewById<LinearLayout>(R.id.ad)

        // Add the adView to it
        layout.addView(adView)
    }
}
