/*
 * Binds each Egg of the list to a row of R.layout.egg_list_item. getView reuses a recycled row or
 * inflates one, fills the number and remaining-time texts, colours them by done state, and sets
 * doneness, size and temperature icons. The size icon follows the egg class type from the app
 * settings, and the temperature icon follows the settings' border limit.
 */
package com.teltazo.EggTimerPro.arrayAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.misc.Utils
import com.teltazo.EggTimerPro.model.Doneness
import com.teltazo.EggTimerPro.model.Egg
import com.teltazo.EggTimerPro.model.EggClassEU
import com.teltazo.EggTimerPro.model.EggClassRU
import com.teltazo.EggTimerPro.model.EggClassType
import com.teltazo.EggTimerPro.model.EggClassUS
import com.teltazo.EggTimerPro.model.TemperatureUnit
import com.teltazo.common.util.L

class EggListAdapter(context: Context, private val items: ArrayList<Egg>) : ArrayAdapter<Egg>(context, R.layout.egg_list_item, items) {

    /**
     * Fetched once per adapter, but the class type and border limit are still queried from it on
     * each bind.
     */
    private val settings = EggTimerApp.getSettings()
    override fun getView(position:Int, convertView: View?, parent: ViewGroup): View {

        var convertView=convertView

        //тут ... в общем то грузим разметку существующую
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // attachToRoot is false because the list attaches the returned row itself.
            convertView = inflater.inflate(R.layout.egg_list_item, parent, false)
        }

        // тут идет связывание элементов View из xml файла для списка с java кодом
        val mIndex = convertView!!.findViewById<TextView>(R.id.index)
            val mTime = convertView.findViewById<TextView>(R.id.time)

            // тут идет заполнение словами и цифрами
            mIndex.text = context.getString(R.string.numberShort) + " "+ (position+1)
            // remainingTime is in seconds, so 125 is shown as 02:05.
            mTime.text = Utils.getTimeString(items[position].remainingTime)

            // Both branches set a colour because a recycled row may still be red from an earlier
            // done egg.
            if (items[position].isDone){
                mIndex.setTextColor(context.getColor(R.color.red))
                mTime.setTextColor(context.getColor(R.color.red))
            }else{
                mIndex.setTextColor(context.getColor(R.color.black))
                mTime.setTextColor(context.getColor(R.color.black))
            }

        // тут происходит заполнение картинками
        val mDoneness = convertView.findViewById<ImageView>(R.id.doneness)
        val mSize = convertView.findViewById<ImageView>(R.id.size)
        val mTemperature = convertView.findViewById<ImageView>(R.id.temperature)

        mDoneness.setImageResource(Doneness.toResID(Doneness.toInt( items[position].doneness)))

        // Only EU, US and RU set a size icon, and each class maps the weight to its own drawable.
        if(settings.getEggClassType() == EggClassType.EU){
            mSize.setImageResource(EggClassEU.toResID(items[position].weight))
        }else if(settings.getEggClassType() == EggClassType.US){
            mSize.setImageResource(EggClassUS.toResID(items[position].weight))
        }else if(settings.getEggClassType() == EggClassType.RU){
                mSize.setImageResource(EggClassRU.toResID(items[position].weight))
        }

        /*  Тут мы проверяем начальную температуру на принадлежность к группе */

        if( settings.getTemperatureBorderLimit(items[position].temperatureStart, TemperatureUnit.Celsius) == 0 ){
            mTemperature.setImageResource(R.drawable.temperature1)
            log(position, 1)
        }else {
                log(position, 2)
                mTemperature.setImageResource(R.drawable.temperature2)

        }

        return convertView
    }
    /**
     * Logs the branch number, the start temperature and the border limit, recomputing the limit
     * rather than reusing the one from getView.
     */
    private fun log(position: Int, statement: Int){
        L.debug("temperature$statement")
        L.debug(items[position].temperatureStart.toString())
        L.debug(settings.getTemperatureBorderLimit(items[position].temperatureStart, TemperatureUnit.Celsius).toDouble().toString())
    }
}
