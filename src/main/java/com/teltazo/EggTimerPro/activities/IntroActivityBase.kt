/*
 * Runs the first-run intro as an AppIntro pager: a subclass may put a privacy slide first through
 * addPrivacySlide, then three fixed layout slides follow. While the privacy slide is showing, the
 * controls switch to a hidden indicator, a check icon and a cancel label, and onSlideChanged
 * switches them back on the other pages. Skip on the privacy slide closes the task. Skip anywhere
 * else, or Done, clears the first-run flag, saves settings, opens EggTimerPro and finishes. The
 * privacy slide is detected by a total of four slides, so a subclass must add exactly one slide.
 */
package com.teltazo.EggTimerPro.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout

import com.github.paolorotolo.appintro.AppIntro
import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.fragments.IntroFragment

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class IntroActivityBase : AppIntro() {

    /**
     * Both icons are loaded in onCreate and are null before it runs. The next button swaps between
     * them as the page changes.
     */
    private var nextIcon: Drawable? = null
    private var agreeIcon: Drawable? = null
    private val foregroundColor = Color.parseColor("#FFFFFFFF")
    private val indicatorColor = Color.parseColor("#d59e08")
    /**
     * Hides the page indicator while the privacy page is showing.
     */
    private var transparentColor = Color.TRANSPARENT

    /**
     * Wraps the base context with Calligraphy so that its custom fonts apply to this activity's
     * views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        nextIcon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_chevron_right_white_24dp)
        agreeIcon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_check)

        // The privacy slide has to be added before the intro slides so that it sits at index 0,
        // the page isPrivacyPageVisible checks.
        addPrivacySlide()
        addSlide(IntroFragment.newInstance(R.layout.intro_1))
        addSlide(IntroFragment.newInstance(R.layout.intro_2))
        addSlide(IntroFragment.newInstance(R.layout.intro_3))
        showStatusBar(true)
        setColorSkipButton(foregroundColor)
        setColorDoneText(foregroundColor)

        // Sets the controls for the first page here so that they are already correct before any
        // slide change.
        if (hasPrivacyPage()) {
            setIndicatorColor(transparentColor, transparentColor)
            setImageNextButton(agreeIcon)
            setPrivacyControlText()
        } else {
            setIndicatorColor(foregroundColor, indicatorColor)
            setImageNextButton(nextIcon)
        }

        setDoneText(resources.getText(R.string.ok))
        val bottom = findViewById<LinearLayout>(R.id.bottom)
        bottom.setBackgroundColor(Color.parseColor("#fbba08"))
    }

    private fun hasPrivacyPage(): Boolean {
        // One privacy slide plus three intro slides gives 4. With no privacy slide the count is 3
        // and this returns false.
        return fragments.size == 4
    }

    private fun isPrivacyPageVisible(): Boolean {
        if (hasPrivacyPage()) {
            return pager.currentItem == 0
        }

        return false
    }

    private fun lastPageVisible(): Boolean {
        // With four slides the last index is 3, and with three slides it is 2.
        return pager.currentItem == fragments.size - 1
    }

    override fun onSkipPressed() {
        if (isPrivacyPageVisible()) {
            // Cancelling the privacy page leaves the first-run flag set, so the intro is shown
            // again on the next launch.
            finishAndRemoveTask()
        } else {
            EggTimerApp.getSettings().setFirstRun(false)
            EggTimerApp.writeSettings()
            startEggTimerMainActivity()
            finish()
        }
    }

    override fun onDonePressed() {
        // Done on the last page ends the intro as skip does, so first-run is cleared and saved.
        EggTimerApp.getSettings().setFirstRun(false)
        EggTimerApp.writeSettings()
        startEggTimerMainActivity()
        finish()
    }

    private fun setPrivacyControlText() {
        setIndicatorColor(transparentColor, transparentColor)
        setImageNextButton(agreeIcon)
        setSkipText(resources.getText(R.string.cancel))
    }

    private fun resetPrivacyControlText() {
        setIndicatorColor(foregroundColor, indicatorColor)
        setImageNextButton(nextIcon)
        setSkipText(resources.getText(R.string.skip))
    }

    override fun onSlideChanged() {
        if (isPrivacyPageVisible()) {
            setPrivacyControlText()
        } else {
            resetPrivacyControlText()
        }

        // The skip button is hidden on the last page, which leaves only Done to end the intro.
        if (lastPageVisible()) {
            showSkipButton(false)
        } else {
            showSkipButton(true)
        }
    }

    private fun startEggTimerMainActivity() {
        startActivity(Intent(this, EggTimerPro::class.java))
    }

    /**
     * By default no slide is added, so hasPrivacyPage is false and the normal controls are used.
     */
    open fun addPrivacySlide() {
        // Subclasses may add a privacy slide here
    }
}
