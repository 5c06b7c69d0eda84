/*
 * Tells DiffUtil that two PoiButton entries are the same item only when they are the same
 * instance, and unchanged when they are equal.
 */
package com.brabevel.ui.map.views.poi.adapter

import androidx.recyclerview.widget.DiffUtil
import com.brabevel.core.poi.models.PoiButton

class PoiItemDiffCallback: DiffUtil.ItemCallback<PoiButton>() {
    override fun areItemsTheSame(oldItem: PoiButton, newItem: PoiButton): Boolean =  oldItem === newItem

    override fun areContentsTheSame(oldItem: PoiButton, newItem: PoiButton): Boolean = oldItem == newItem
}
