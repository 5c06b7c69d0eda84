/*
 * Holds one horizontal category item and fills its label and icon from a PoiCategory, colouring
 * the label from the current theme.
 */
package com.brabevel.ui.map.views.welcome_dialog

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.ui.R
import com.brabevel.ui.databinding.ItemCategoryHorizontalBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment

internal class PoiCategoryViewHolder(
    private val itemCategoryHorizontalBinding: ItemCategoryHorizontalBinding
) : RecyclerView.ViewHolder(itemCategoryHorizontalBinding.root) {

    // This binds category list item
    fun bind(item: PoiCategory?) {
        itemCategoryHorizontalBinding.categoryLabel.text = item?.name
        itemCategoryHorizontalBinding.categoryLabel.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v1000)

        // Glide shows category_fallback while loading and when the URL is null or fails, so a null
        // item still gets an icon with an empty label.
        Glide.with(itemCategoryHorizontalBinding.root.context)
            .load(item?.iconUrl)
            .placeholder(R.drawable.category_fallback)
            .error(R.drawable.category_fallback)
            .into(itemCategoryHorizontalBinding.categoryImage)
    }
}
