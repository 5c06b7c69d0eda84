/*
 * applyBottomSheetBehavior creates the behaviour, stores it with the view in bottomSheet, and maps
 * its state changes onto bottomSheet.isExpanded and the onBottomSheetStateChanged hook. All the
 * other methods read bottomSheet, so it has to be set first, either by that method or through
 * initBottomSheet. The empty default hooks let an implementer react to initialisation, slides,
 * state changes and peek-height animation frames. A peek height of 0 means the sheet is not
 * visible.
 */
package com.brabevel.ui.util

import android.animation.ValueAnimator
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.animation.doOnEnd
import androidx.core.graphics.Insets
import com.brabevel.ui.map.models.BottomSheet
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A view that sits in a CoordinatorLayout as a bottom sheet: it sets up the sheet's behaviour,
 * animates its peek height, expands and collapses it, and hears of its state changes.
 */
interface BottomSheetView {

    /**
     * Implementers hold the value; applyBottomSheetBehavior replaces it on each call.
     */
    var bottomSheet: BottomSheet

    /**
     * Gives [view] a bottom sheet behaviour (its layout params must be CoordinatorLayout's) and
     * keeps it in [bottomSheet].
     */
    fun applyBottomSheetBehavior(
        view: View,
        hideable: Boolean,
        peekHeight: Int = 0,
        peekHeightView: View? = null,
        contentView: View? = null,
    ) {
        val behavior = BottomSheetBehavior<View>()
        behavior.isHideable = hideable
        behavior.peekHeight = peekHeight
        (view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = behavior
        // Without a content view the sheet view itself is stored as the content.
        bottomSheet = BottomSheet(contentView ?: view, behavior, peekHeightView, hideable)
        // Only expanded, collapsed and hidden states reach the hook; dragging and settling states
        // are ignored.
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheetView: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottomSheet.isExpanded = true
                        onBottomSheetStateChanged(true)
                    }
                    // A hidden sheet counts as not expanded, just as a collapsed one does.
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> {
                        bottomSheet.isExpanded = false
                        onBottomSheetStateChanged(false)
                    }
                }
            }

            override fun onSlide(bottomSheetView: View, slideOffset: Float) {
                onBottomSheetSlide(bottomSheetView, slideOffset)
            }
        })
    }

    fun initBottomSheet(
        view: View,
        hideable: Boolean,
        peekHeight: Int = 0,
        peekHeightView: View? = null,
        contentView: View? = null,
        cardView: View? = null,
    ) {
        // A given contentView wins over cardView; the initialised hook runs only after bottomSheet
        // is set.
        applyBottomSheetBehavior(view, hideable, peekHeight, peekHeightView, contentView ?: cardView)
        onBottomSheetInitialized()
    }

    /**
     * Animates the peek height to [peekHeight]; onComplete runs when the animation ends.
     */
    fun animatePeekHeight(peekHeight: Int, onComplete: (() -> Unit)? = null) {
        val behavior = bottomSheet.behavior
        // The animation starts from the current peek height; each frame is written to the
        // behaviour before the update hook sees it.
        ValueAnimator.ofInt(behavior.peekHeight, peekHeight).apply {
            duration = PEEK_HEIGHT_ANIMATION_DURATION_MS
            addUpdateListener {
                val value = it.animatedValue as Int
                behavior.peekHeight = value
                onAnimationUpdate(value, peekHeight)
            }
            doOnEnd {
                onAnimationEnd(peekHeight)
                onComplete?.invoke()
            }
            start()
        }
    }

    /**
     * The flag is set at once; the callback sets it again when the sheet settles in the expanded
     * state.
     */
    fun expand() {
        bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheet.isExpanded = true
    }

    /**
     * onComplete runs straight away, before the sheet has finished moving.
     */
    fun collapse(onComplete: () -> Unit = {}) {
        bottomSheet.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheet.isExpanded = false
        onComplete()
    }

    /**
     * For example, a hidden sheet with peek height 0 gives false here even if it is expanded.
     */
    fun isBottomSheetVisible(): Boolean = bottomSheet.behavior.peekHeight != 0

    fun isExpandedOrPeeking(): Boolean = bottomSheet.isExpanded || isBottomSheetVisible()

    /**
     * All hooks below do nothing unless the implementer overrides them.
     */
    fun applyInsetsToView(insets: Insets? = null) {}

    fun onBottomSheetInitialized() {}

    fun onBottomSheetStateChanged(expanded: Boolean) {}

    fun onBottomSheetSlide(bottomSheetView: View, slideOffset: Float) {}

    fun onAnimationUpdate(progress: Int, finalValue: Int) {}

    fun onAnimationEnd(peekHeight: Int) {}

    companion object {
        const val PEEK_HEIGHT_ANIMATION_DURATION_MS = 250L
    }
}
