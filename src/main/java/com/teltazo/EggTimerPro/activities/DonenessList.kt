package com.teltazo.EggTimerPro.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.teltazo.EggTimerPro.R

class DonenessList : android.app.Activity() {
    lateinit var listView: ListView
    /**
     * Each row position indexes both this array and R.array.donenessItems. The string array must
     * have at least six entries, or getView throws for the later rows.
     */
    private val imageIDs = arrayOf(R.drawable.egg1_s, R.drawable.egg2_s, R.drawable.egg3_s, R.drawable.egg4_s, R.drawable.egg5_s, R.drawable.egg6_s)

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        setContentView(R.layout.doneness_list)

        // Get a handle on the list view.
        listView = findViewById<ListView>(R.id.list_view)


        // Allow only one item to be selected.
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE

        // Set an array adapter.
        listView.adapter = DonenessListAdapter()

        // Add a click handler.
        listView.onItemClickListener = android.widget.AdapterView.OnItemClickListener { adapterView, view, i, l ->
            setResult(i + RESULT_FIRST_USER)
            finish()
        }
    }

    // Maintain row views in the view holder pattern.
    inner class ViewHolder {
        var text: TextView? = null
        var icon: ImageView? = null
    }

    // A list adapter for the doneness setting list.
    private inner class DonenessListAdapter : ArrayAdapter<Int>(applicationContext, R.layout.doneness_list_item, imageIDs) {
        private val stringArray: Array<String>

        init {
            // The strings are loaded once, when the adapter is built.
            stringArray = application.resources.getStringArray(R.array.donenessItems)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val holder: ViewHolder
            // A row is inflated only when there is no recycled view. Cached holder views avoid
            // repeated findViewById calls while scrolling.
            if (convertView == null) {
                // Passing the parent with false applies its layout params without attaching.
                // ListView attaches the row itself.
                convertView = layoutInflater.inflate(R.layout.doneness_list_item, parent, false)
                holder = ViewHolder()
                // Get the text and icon views from the convertView.
                holder.text = convertView!!
                        .findViewById(R.id.textLine)
                holder.icon = convertView
                        .findViewById(R.id.iconLine)
                // Set the view holder tag.
                convertView.tag = holder
            } else {
                // Get the view holder from the tag.
                holder = convertView.tag as ViewHolder
            }
            // Set the values into the views and return.
            holder.text!!.text = stringArray[position]
            holder.icon!!.setImageResource(imageIDs[position])
            return convertView
        }


    }
}
