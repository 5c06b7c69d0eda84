/*
 * Shows a list of tag strings as themed cards, and ItemDiffCallback diffs submitted lists so that
 * equal strings count as the same item. Colors are taken from the shared theme once, when each
 * holder is created, and each bind only posts the tag text into the view.
 */
package com.brabevel.ui.map.views.poi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.ui.R
import com.brabevel.ui.map.views.PTRMapWidgetFragment

class PoiDetailTagsAdapter : ListAdapter<String, PoiDetailTagsAdapter.PoiDetailViewHolder>(
    ItemDiffCallback()
) {

    class PoiDetailViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(tag: String) {
            view.post {
                // The text view is looked up on every bind because the holder keeps only its root
                // view.
                view.findViewById<TextView>(R.id.poiDetailTagTextView).text = tag
            }
        }

    }

    override fun onBindViewHolder(holder: PoiDetailViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): PoiDetailViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.poi_detail_tag_layout,
            parent,
            false
        )

        val poiDetailViewHolder = PoiDetailViewHolder(view)

        // Theme colors are set once here, so holders created before a theme change keep the old
        // colors.
        val tagView = poiDetailViewHolder.view
        tagView.findViewById<TextView>(R.id.poiDetailTagTextView).setTextColor(
            PTRMapWidgetFragment.theme.foregroundColor.v700
        )

        tagView.findViewById<CardView>(R.id.poi_detail_tag).setCardBackgroundColor(
            PTRMapWidgetFragment.theme.backgroundColor.v900
        )


        return poiDetailViewHolder
    }

}
