/*
 * A RecyclerView layout manager that fetches, measures and places adapter items in order in one
 * pass. It keeps a main-axis offset within the current line and a cross-axis offset across the
 * finished lines, and wraps when the next item would pass the available length. Every
 * onLayoutChildren call first scraps the attached views and rebuilds the whole layout from
 * position 0. Setting maxLines stops the pass at the first item that would open an extra line.
 */
package com.brabevel.ui.util.flexbox

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the items out one after another in the flex direction (0: in rows, 1: in columns) and
 * starts a new line when the next item does not fit. With [maxLines] set, items beyond the last
 * line are not shown.
 */
internal class FlexboxLayoutManager @JvmOverloads constructor(
    context: Context,
    private val flexDirection: Int = ROW,
    private val flexWrap: Int = WRAP,
) : RecyclerView.LayoutManager() {

    var maxLines: Int = NOT_SET

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val isRow = flexDirection == ROW
        // This is the length available along the main axis after padding. If it is 0 or less, for
        // example before the parent has a size, wrapping is turned off.
        val lineLimit = if (isRow) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom
        var main = 0
        var cross = 0
        var lineCross = 0
        var lines = 1
        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val itemMain = if (isRow) getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
            else getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
            val itemCross = if (isRow) getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
            else getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
            if (flexWrap == WRAP && main > 0 && lineLimit > 0 && main + itemMain > lineLimit) {
                lines++
                if (maxLines != NOT_SET && lines > maxLines) {
                    // The item that would open a line beyond maxLines is recycled, and the loop
                    // ends, so no later position is fetched or laid out.
                    removeAndRecycleView(view, recycler)
                    break
                }
                main = 0
                // The next line starts past the largest cross size of the finished line: the
                // tallest item for rows, the widest for columns.
                cross += lineCross
                lineCross = 0
            }
            if (isRow) {
                val left = paddingLeft + main
                val top = paddingTop + cross
                layoutDecoratedWithMargins(view, left, top, left + itemMain, top + itemCross)
            } else {
                val left = paddingLeft + cross
                val top = paddingTop + main
                layoutDecoratedWithMargins(view, left, top, left + itemCross, top + itemMain)
            }
            main += itemMain
            // This tracks the largest cross size in the current line so that the next line can be
            // offset by it.
            lineCross = maxOf(lineCross, itemCross)
        }
    }

    companion object {
        const val ROW = 0
        const val COLUMN = 1
        const val NO_WRAP = 0
        const val WRAP = 1
        const val NOT_SET = -1
    }
}
