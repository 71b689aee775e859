/*
 * Inflates whichever layout resource ID newInstance stored in the fragment's arguments, so one
 * class serves every slide and the choice survives re-creation.
 */
package com.teltazo.EggTimerPro.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * One intro or help slide: shows the layout it was created with.
 */
class IntroFragment : Fragment() {

    companion object {
        private const val ARG_LAYOUT_RES_ID = "layoutResId"

        fun newInstance(layoutResId: Int): IntroFragment {
            val fragment = IntroFragment()
            val args = Bundle()
            args.putInt(ARG_LAYOUT_RES_ID, layoutResId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! requires creation through newInstance. Passing false for attachToRoot leaves
        // adding the view to the fragment's host.
        return inflater.inflate(arguments!!.getInt(ARG_LAYOUT_RES_ID), container, false)
    }
}
