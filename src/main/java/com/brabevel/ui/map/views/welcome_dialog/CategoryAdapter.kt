/*
 * Turns a list of POI categories into horizontal items, styling each icon once per created view
 * holder and filling label and icon on each bind. Frame style and tinting come from the global
 * user interface configuration, read when the adapter is built.
 */
package com.brabevel.ui.map.views.welcome_dialog

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.brabevel.core.configuration.UserInterfaceConfiguration
import com.brabevel.core.management.Pointr
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.ui.databinding.ItemCategoryHorizontalBinding
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.views.PTRMapWidgetFragment

internal class CategoryAdapter : ListAdapter<PoiCategory, PoiCategoryViewHolder>(PoiCategoryListDiffCallback()) {

    /**
     * Falls back to frame 1 and tinting on when the SDK or its configuration is absent.
     */
    private val categorySymbolFrame = userInterfaceConfig?.categorySymbolFrame ?: 1
    private val isCategorySymbolThemeEnabled = userInterfaceConfig?.isCategorySymbolThemeEnabled ?: true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiCategoryViewHolder {
        val binding = ItemCategoryHorizontalBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // Frame 2, for example, gives 16f horizontal and 1f vertical padding to the rounded
        // background; 0 and unknown values give none.
        val (horizontalPadding, verticalPadding) = when (categorySymbolFrame) {
            1 -> 24f to 1f
            2 -> 16f to 1f
            3 -> 0f to 1f
            else -> 0f to 0f
        }

        if (categorySymbolFrame == 0) {
            binding.categoryImage.setPadding(0, 0, 0, 0)
        }
        // Theme colours are read here rather than in bind, so a recycled holder keeps the colours
        // it was created with.
        val theme = PTRMapWidgetFragment.theme
        binding.categoryImage.setRoundedBackground(theme.backgroundColor.v1000, theme.backgroundColor.v900, horizontalPadding, verticalPadding)

        if (isCategorySymbolThemeEnabled) {
            binding.categoryImage.imageTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.backgroundColor.v500)
        }

        return PoiCategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PoiCategoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    private val userInterfaceConfig: UserInterfaceConfiguration?
        get() = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration
}
