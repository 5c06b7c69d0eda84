/*
 * Snaps a horizontal list so that the chosen item's start edge lines up with the list's padded
 * start, rather than centring it as PagerSnapHelper does. findSnapView picks that item in three
 * steps: take the first visible item, move to the next one if less than half of it shows, or take
 * the last item once the end of the list is fully visible. calculateDistanceToFinalSnap then turns
 * the picked item into a scroll offset. A fling moves exactly one position from the snap view, in
 * the direction of the fling.
 */
package com.brabevel.ui.map.helpers

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

class AlignStartPagerSnapHelper : PagerSnapHelper() {
    /**
     * Created from the first layout manager passed in and reused on every later call.
     */
    private var horizontalHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        // Only an x offset is returned; y is always 0.
        return intArrayOf(
            distanceToStart(targetView, getHorizontalHelper(layoutManager)),
            0
        )
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        // Only a LinearLayoutManager is accepted; any other layout manager fails the cast.
        return getStartView(layoutManager as LinearLayoutManager,
            getHorizontalHelper(layoutManager))
    }

    private fun distanceToStart(targetView: View, helper: OrientationHelper): Int {
        // Example: an item starting at x=40 with 16 px of start padding gives 24, so the list
        // scrolls 24 px to bring it flush. In RTL the end edges are compared instead.
        return if (targetView.layoutDirection != View.LAYOUT_DIRECTION_RTL) {
            helper.getDecoratedStart(targetView) - helper.startAfterPadding
        } else {
            helper.getDecoratedEnd(targetView) - helper.endAfterPadding
        }
    }

    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager,
        velocityX: Int,
        velocityY: Int
    ): Int {
        // -1 equals RecyclerView.NO_POSITION, so no snap target is chosen.
        val view: View = findSnapView(layoutManager) ?: return -1
        val personPosition = layoutManager.getPosition(view)

        return if (view.layoutDirection != View.LAYOUT_DIRECTION_RTL) {
            // A negative velocity in LTR goes back one item. Any other velocity, including zero,
            // goes forward one. The result is clamped to 0..itemCount-1.
            if (velocityX < 0) {
                (personPosition - 1).coerceAtLeast(0)
            } else {
                (personPosition + 1).coerceAtMost(layoutManager.itemCount - 1)
            }
        } else {
            // RTL reverses the sign, so a positive velocity goes back.
            if (velocityX > 0) {
                (personPosition - 1).coerceAtLeast(0)
            } else {
                (personPosition + 1).coerceAtMost(layoutManager.itemCount - 1)
            }
        }
    }

    private fun getHorizontalHelper(
        layoutManager: RecyclerView.LayoutManager
    ): OrientationHelper {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return horizontalHelper!!
    }

    private fun getStartView(
        layoutManager: LinearLayoutManager,
        helper: OrientationHelper
    ): View? {
        val startItem = layoutManager.findFirstVisibleItemPosition()
        val endItem = layoutManager.findLastCompletelyVisibleItemPosition()
        // Index of the last item, not a count.
        val itemCount = layoutManager.itemCount - 1
        if (startItem != RecyclerView.NO_POSITION) {
            val startChild = layoutManager.findViewByPosition(startItem)
            // Less than half of the first item is shown: snap to the next one
            return if (helper.getDecoratedEnd(
                    startChild
                ) < helper.getDecoratedMeasurement(startChild) / 2
            ) {
                layoutManager.findViewByPosition(startItem + 1)
            } else if (endItem == itemCount) {
                layoutManager.findViewByPosition(itemCount)
            } else startChild
        }
        return null
    }
}
