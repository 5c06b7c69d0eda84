package com.brabevel.ui.util

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the item nearest to the middle of the list to the middle; a fling moves at most one item.
 */
internal class CenterSnapHelper : LinearSnapHelper() {

    private var recyclerView: RecyclerView? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Brings the item at [position] to the middle of the list, scrolling smoothly when asked to.
     */
    fun scrollTo(position: Int, smooth: Boolean) {
        val list = recyclerView ?: return
        if (smooth) list.smoothScrollToPosition(position) else {
            list.scrollToPosition(position)
            // scrollToPosition only brings the item into view, and no snap follows a jump, so the
            // item is moved to the middle once it is laid out.
            list.post {
                val layoutManager = list.layoutManager ?: return@post
                val view = layoutManager.findViewByPosition(position) ?: return@post
                calculateDistanceToFinalSnap(layoutManager, view)?.let { list.scrollBy(it[0], it[1]) }
            }
        }
    }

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
