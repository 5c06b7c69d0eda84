/*
 * Shows day and opening-time rows, diffed by PoiOpeningTimeItemDiffCallback. onCreateViewHolder
 * inflates each row and colours both texts from the current theme. bind posts the text assignment
 * to the row view, and in right-to-left layouts it first sets the value's gravity and minimum
 * width.
 */
package com.brabevel.ui.map.views.poi.adapter

import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.ui.R
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx
import com.brabevel.ui.util.isRtl

internal class PoiOpeningTimesAdapter: ListAdapter<PoiOpeningTimesItem, PoiOpeningTimesAdapter.PoiOpeningTimesViewHolder>(PoiOpeningTimeItemDiffCallback()) {
    override fun onBindViewHolder(holder: PoiOpeningTimesViewHolder, position: Int) {
        val poiOpeningTimesItem = getItem(position)
        holder.bind(poiOpeningTimesItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiOpeningTimesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.poi_opening_times_item,
            parent,
            false
        )
        // The colours are set only when the holder is created, so a theme change does not reach
        // rows that already exist.
        return PoiOpeningTimesViewHolder(view).apply {
            view.findViewById<TextView>(R.id.poiOpeningTimesValueText)?.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)
            view.findViewById<TextView>(R.id.poiOpeningTimeDayText)?.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)
        }
    }

    inner class PoiOpeningTimesViewHolder(val view: View): RecyclerView.ViewHolder(view) {

        internal fun bind(poiOpeningTimesItem: PoiOpeningTimesItem){
            val dayTextView = view.findViewById<TextView>(R.id.poiOpeningTimeDayText)
            val valueTextView = view.findViewById<TextView>(R.id.poiOpeningTimesValueText)

            // The texts, and any right-to-left layout changes, are applied on the row view's next
            // message-loop pass rather than during bind.
            view.post {

                val context = view.context
                if (context.isRtl) {

                    // Compares the shown text with the localised closed string: a match is
                    // centred, and every other value is aligned to the end.
                    if (poiOpeningTimesItem.openingTimesInformation == view.context.getString(R.string.poi_closed_text)) {
                        valueTextView.gravity = Gravity.CENTER
                    } else {
                        valueTextView.gravity = Gravity.END
                    }

                    valueTextView.minWidth = 90.dpToPx()

                    // The minimum width ends up 120dp when the device uses a 12-hour clock and
                    // 90dp when it uses a 24-hour clock.
                    if (!DateFormat.is24HourFormat(view.context)) {
                        valueTextView.minWidth = 120.dpToPx()
                    }else{
                        valueTextView.minWidth = 90.dpToPx()
                    }

                }

                dayTextView.text = poiOpeningTimesItem.day
                valueTextView.text = poiOpeningTimesItem.openingTimesInformation
            }
        }
    }
}
