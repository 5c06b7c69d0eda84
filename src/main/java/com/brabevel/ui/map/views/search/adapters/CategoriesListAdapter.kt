/*
 * Shows point-of-interest categories in a RecyclerView, each row with a name label and an icon
 * loaded through Glide, and passes tapped categories to the constructor's listener.
 * onCreateViewHolder styles each inflated row once from the map widget theme and the global user
 * interface configuration. onBindViewHolder then fills in the text, image and click handling for
 * each position. Rows are matched by category name and compared by equality, so submitList can
 * update only the rows that differ.
 */
package com.brabevel.ui.map.views.search.adapters

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.brabevel.core.management.Pointr
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.ui.R
import com.brabevel.ui.databinding.ItemCategoryBinding
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.views.PTRMapWidgetFragment

internal class CategoriesListAdapter(
    val listener: (PoiCategory) -> Unit
) : ListAdapter<PoiCategory, CategoriesListAdapter.CategoriesListViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: CategoriesListViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.itemCategoryBinding.categoryLabel.text = currentItem.name
        // The icon is requested at a square size taken from the category image dimension and
        // center-cropped, with the fallback drawable shown while loading and on failure.
        Glide.with(holder.itemCategoryBinding.root.context)
            .load(currentItem.iconUrl)
            .apply(
                RequestOptions()
                    .override(
                        holder.itemCategoryBinding.root.resources.getDimensionPixelSize(R.dimen.cateory_image_dimen),
                        holder.itemCategoryBinding.root.resources.getDimensionPixelSize(R.dimen.cateory_image_dimen)
                    )
            ).centerCrop()
            .placeholder(R.drawable.category_fallback)
            .error(R.drawable.category_fallback)
            .into(holder.itemCategoryBinding.categoryImage)

        // The lambda captures the item for this bind, and each rebind replaces the listener, so a
        // recycled row reports its current category.
        holder.itemCategoryBinding.root.setOnClickListener {
            listener(currentItem)
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        position: Int
    ): CategoriesListViewHolder {

        ItemCategoryBinding.inflate(LayoutInflater.from(viewGroup.context)).apply {
            if (isCategorySymbolThemeEnabled) {
                categoryImage.imageTintList =
                    ColorStateList.valueOf(PTRMapWidgetFragment.theme.foregroundColor.v500)
            }

            // For example, frame 2 gives 16F padding with radius 1F, while frame 0 or any value
            // outside 1 to 3 gives no padding and no radius.
            val (padding, radius) = when (categorySymbolFrame) {
                1 -> 24F to 1F
                2 -> 16F to 1F
                3 -> 0F to 1F
                else -> 0F to 0F
            }
            // Only frame 0 clears the image's own padding; other unmatched values keep the padding
            // from the layout.
            if (categorySymbolFrame == 0) categoryImage.setPadding(0, 0, 0, 0)
            categoryImage.setRoundedBackground(
                PTRMapWidgetFragment.theme.backgroundColor.v1000,
                PTRMapWidgetFragment.theme.backgroundColor.v900,
                padding,
                radius
            )

            categoryLabel.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)
            return CategoriesListViewHolder(this)
        }
    }


    /**
     * Read once when the adapter is built, defaulting to 1 when no configuration is available, so
     * later configuration changes do not restyle rows.
     */
    private val categorySymbolFrame = userInterfaceConfig?.categorySymbolFrame ?: 1

    private val isCategorySymbolThemeEnabled = userInterfaceConfig?.isCategorySymbolThemeEnabled ?: true

    private val userInterfaceConfig
        get() = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PoiCategory>() {
            // Two categories with the same name count as the same row, whatever their other
            // fields.
            override fun areItemsTheSame(oldItem: PoiCategory, newItem: PoiCategory) =
                oldItem.name == newItem.name

            // Content changes rely on PoiCategory equality, so a row is rebound only when equals
            // reports a difference.
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: PoiCategory, newItem: PoiCategory) =
                oldItem == newItem
        }
    }

    class CategoriesListViewHolder(
        val itemCategoryBinding: ItemCategoryBinding
    ) : RecyclerView.ViewHolder(itemCategoryBinding.root)
}
