/*
 * Supplies a row of count indicator dots. The dot at selectedPos is drawn with the selected
 * drawable and every other dot with the unselected drawable, both tinted from the theme's
 * foreground colour. Callers move the highlight with setSelectedPosition, which rebinds all items.
 */
package com.brabevel.ui.map.views.poi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.brabevel.core.util.extensions.getDrawableWithTintColor
import com.brabevel.ui.R
import com.brabevel.ui.databinding.DotsImageViewBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment

internal class DotsAdapter(val context: Context, val count: Int) :
    RecyclerView.Adapter<DotsAdapter.DotsViewHolder>() {

    /**
     * Starts at 0, so the first dot is highlighted; a value outside 0 until count leaves every dot
     * unselected.
     */
    var selectedPos = 0
    val width = context.resources.displayMetrics.widthPixels

    override fun onBindViewHolder(holder: DotsViewHolder, position: Int) {
        val binding = DotsImageViewBinding.bind(holder.itemView)

        // setAlphaComponent replaces the colour's alpha. 128 of 255 gives the selected dot about
        // half opacity, and 13 of 255 gives the others about 5%.
        if (position == selectedPos) {
            binding.image.setImageDrawable(
                context.getDrawableWithTintColor(
                    R.drawable.selected_dot,
                    ColorUtils.setAlphaComponent(PTRMapWidgetFragment.theme.foregroundColor.v900, 128)
                )
            )
        } else {
            binding.image.setImageDrawable(
                context.getDrawableWithTintColor(
                    R.drawable.unselected_dot,
                    ColorUtils.setAlphaComponent(PTRMapWidgetFragment.theme.foregroundColor.v900, 13)
                )
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DotsViewHolder {
        val view =
            DotsImageViewBinding.inflate(LayoutInflater.from(parent.context)).root
        return DotsViewHolder(view)
    }

    override fun getItemCount() = count

    fun setSelectedPosition(selectedPosition: Int) {
        selectedPos = selectedPosition
        // Rebinds every dot, not just the old and new positions, so each one re-reads selectedPos.
        notifyDataSetChanged()
    }

    class DotsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
