/*
 * Diffs opening-time rows so that only the identical instance counts as the same row; an equal row
 * in a new instance counts as removed and reinserted.
 */
package com.brabevel.ui.map.views.poi.adapter

import androidx.recyclerview.widget.DiffUtil

internal class PoiOpeningTimeItemDiffCallback: DiffUtil.ItemCallback<PoiOpeningTimesItem>() {
    override fun areItemsTheSame(oldItem: PoiOpeningTimesItem, newItem: PoiOpeningTimesItem): Boolean = oldItem === newItem

    override fun areContentsTheSame(oldItem: PoiOpeningTimesItem, newItem: PoiOpeningTimesItem): Boolean = oldItem == newItem
}
