/*
 * Builds an eight-page help walkthrough on the AppIntro library, with each page an IntroFragment
 * inflated from its own layout. init sets up the slides, the indicator and button colours, the
 * next arrow, and the done and skip texts. Both skip and done simply close the screen.
 */
package com.teltazo.EggTimerPro.activities

import android.os.Bundle
import com.github.paolorotolo.appintro.AppIntro
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.fragments.IntroFragment

class HelpActivity : AppIntro() {
    override fun init(savedInstanceState: Bundle?) {

        //Colors from definitions
        val foregroundColor = resources.getColor(R.color.black)

        // The current page's dot takes the foreground colour and the other dots take this one, in
        // the order passed to setIndicatorColor.
        val indicatorColor = resources.getColor(R.color.dark_gray)
        //Hardcodedly a colored, larger right arrow
        val nextIcon = resources.getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp)

        //Introfragment instead of AppIntroFragment
        addSlide(IntroFragment.newInstance(R.layout.help_page_1))
        // Slides appear in the order they are added, so the pages run from help_page_1 to
        // help_page_8.
        addSlide(IntroFragment.newInstance(R.layout.help_page_2))
        addSlide(IntroFragment.newInstance(R.layout.help_page_3))
        addSlide(IntroFragment.newInstance(R.layout.help_page_4))
        addSlide(IntroFragment.newInstance(R.layout.help_page_5))
        addSlide(IntroFragment.newInstance(R.layout.help_page_6))
        addSlide(IntroFragment.newInstance(R.layout.help_page_7))
        addSlide(IntroFragment.newInstance(R.layout.help_page_8))

        //colors
        setIndicatorColor(foregroundColor, indicatorColor)
        setColorSkipButton(foregroundColor)
        setColorDoneText(foregroundColor)

        //Hardcodedly larger right arrow
        setImageNextButton(nextIcon)

        // The done and skip labels reuse the app's ok and cancel strings, so skip reads as cancel.
        setDoneText(resources.getText(R.string.ok))
        setSkipText(resources.getText(R.string.cancel))
    }

    /**
     * Left empty, since slide changes and next presses need nothing beyond the library's own
     * paging.
     */
    override fun onSlideChanged() {

    }

    override fun onSkipPressed() {
        finish()
    }

    override fun onNextPressed() {

    }

    /**
     * Done on the last slide closes help just as skip does.
     */
    override fun onDonePressed() {
        finish()
    }

}
