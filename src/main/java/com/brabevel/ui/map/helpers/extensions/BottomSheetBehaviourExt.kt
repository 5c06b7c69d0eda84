package com.brabevel.ui.map.helpers.extensions

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Hides the bottom sheet and invokes [onPercentageReachedFunction] once the slide offset
 * reaches [hideSlidePercentage] or less, or right away if the sheet is already hidden.
 * Makes the bottom sheet hideable first if it isn't.
 */
fun <T : View?> BottomSheetBehavior<T>.hide(
    hideSlidePercentage: Float,
    onPercentageReachedFunction: (() -> Unit)? = null
) {
    // The hidden state is not applied unless the sheet is hideable.
    if (!isHideable) {
        Plog.v("Making bottom sheet hideable before proceeding with hiding")
        isHideable = true
    }

    // An already hidden sheet emits no slide events, so the function is called here instead of
    // waiting.
    if (state == BottomSheetBehavior.STATE_HIDDEN) {
        Plog.v("BottomSheet is already hidden. Invoking hidden function")
        onPercentageReachedFunction?.invoke()
        return
    }

    val callback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // While hiding, the offset runs from 0 when collapsed to -1 when hidden. For example,
            // -0.5 fires halfway. The callback removes itself, so the function runs at most once.
            if (slideOffset <= hideSlidePercentage) {
                Plog.v("BottomSheet slide offset reached the requested percentage. Invoke given function")
                onPercentageReachedFunction?.invoke()
                removeBottomSheetCallback(this)
            }
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                Plog.v("BottomSheet is hidden. Removing the callback")
                removeBottomSheetCallback(this)
            }
        }
    }

    // The callback is registered before the state change so the first slide events reach it.
    addBottomSheetCallback(callback)
    state = BottomSheetBehavior.STATE_HIDDEN
}
