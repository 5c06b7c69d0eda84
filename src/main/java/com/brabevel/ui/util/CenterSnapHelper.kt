package com.brabevel.ui.util

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the item nearest to the middle of the list to the middle; a fling moves at most one item.
 */
internal class CenterSnapHelper : LinearSnapHelper() {

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
        val position = layoutManager.getPosition(snapView)
        val velocity = if (layoutManager.canScrollHorizontally()) velocityX else velocityY
        val target = when {
            velocity > 0 -> position + 1
            velocity < 0 -> position - 1
            else -> position
        }
        return target.coerceIn(0, (layoutManager.itemCount - 1).coerceAtLeast(0))
    }
}
