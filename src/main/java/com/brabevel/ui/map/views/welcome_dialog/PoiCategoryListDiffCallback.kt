/*
 * Tells DiffUtil that categories with equal names are the same row, and that such a row needs
 * rebinding only when its icon URL also differs.
 */
package com.brabevel.ui.map.views.welcome_dialog

import androidx.recyclerview.widget.DiffUtil
import com.brabevel.core.poi.models.PoiCategory

internal class PoiCategoryListDiffCallback : DiffUtil.ItemCallback<PoiCategory>() {

    override fun areItemsTheSame(oldItem: PoiCategory, newItem: PoiCategory): Boolean {
        return oldItem.name == newItem.name
    }

    override fun areContentsTheSame(oldItem: PoiCategory, newItem: PoiCategory): Boolean {
        return oldItem.name == newItem.name &&
                oldItem.iconUrl == newItem.iconUrl
    }


}
