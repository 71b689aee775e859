/*
 * Supplies the intro's privacy slide: one IntroFragment inflated from the privacy_policy layout.
 */
package com.teltazo.EggTimerPro.activities

import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.fragments.IntroFragment

class IntroActivity : IntroActivityBase() {
    override fun addPrivacySlide() {
        addSlide(IntroFragment.newInstance(R.layout.privacy_policy))
    }
}
