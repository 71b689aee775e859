/*
 * Shows a caption and a single-choice list of strings taken from the launching intent. An inner
 * adapter fills each row with text from the items array. A tap turns the row position into the
 * activity result and closes the screen.
 */
package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import com.teltazo.EggTimerPro.R

/**
 * Picker screen. It reads the "items" and "caption" extras and returns the tapped index plus
 * RESULT_FIRST_USER.
 */
class ListDialog : Activity() {
    /**
     * Assigned in onCreate. This must happen before ListAdapter is constructed, because its
     * superclass constructor takes the array.
     */
    private lateinit var items: Array<String>
    lateinit var caption: String
    lateinit var listView: ListView

    /**
     * An inner class, so that it can read items and the activity's layoutInflater.
     */
    private inner class ListAdapter : ArrayAdapter<String>(applicationContext, R.layout.list_item, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when one is passed in and inflates a new one only when
            // convertView is null.
            val view = convertView ?: layoutInflater.inflate(R.layout.list_item, parent, false)
            view!!.findViewById<TextView>(R.id.textLine).text = items[position]
            return view
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        items = intent.getStringArrayExtra("items")
        caption = intent.getStringExtra("caption")

        setContentView(R.layout.doneness_list)

        val capView = findViewById<TextView>(R.id.caption)
        capView.text = caption
        listView = findViewById(R.id.list_view)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ListAdapter()
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tapped position is offset by RESULT_FIRST_USER, so the first row is not taken
                // for RESULT_CANCELED.
                setResult(position + RESULT_FIRST_USER)
                // RESULT_FIRST_USER is 1, so tapping the third row (position 2) returns result
                // code 3 to the launching activity.
                finish()
            }
        }
    }
}
