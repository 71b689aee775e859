/*
 * Wraps common Activity view setup in calls that catch any exception, log it through L and report
 * success as a Boolean instead of throwing.
 */
package com.teltazo.common.ui

import android.app.Activity
import android.support.annotation.ArrayRes
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.teltazo.common.util.L

object UiHelper {

    /**
     * Helps you set minimum of boilerplate code for different UI components
     */

    fun setTextViewText(context: Activity, resId: Int, text: String) : Boolean {
        var success : Boolean
        try {
            // findViewById gives null when no view has this id. The assignment below then throws,
            // and the catch turns that into false.
            val tV = context.findViewById<TextView>(resId)
            tV.text = text
            success = true
        } catch (e: Exception) {
            L.error("TextView not found: $e")
            success = false
        }
        return success
    }

    /**
     * JvmOverloads lets Java callers omit dropDownViewResource, which then defaults to the
     * platform's dropdown item layout. The closed spinner always uses simple_spinner_item.
     */
    @JvmOverloads
    fun setSpinnerAdapter(
            context: Activity,
            spinner: Spinner,
            @ArrayRes resId: Int,
            dropDownViewResource: Int = android.R.layout.simple_spinner_dropdown_item
    ) : Boolean {
        var success : Boolean
        try {
            // Specify adapter
            val adapter = ArrayAdapter.createFromResource(
                    context,
                    resId,
                    android.R.layout.simple_spinner_item
            )

            // Adapter to set layout of spinner
            adapter.setDropDownViewResource(dropDownViewResource)
            // Apply adapter to spinner
            spinner.adapter = adapter

            success = true
        } catch (e:Exception) {
            L.error("Could not set spinner adapter: $e")
            success = false
        }

        return success
    }

}
