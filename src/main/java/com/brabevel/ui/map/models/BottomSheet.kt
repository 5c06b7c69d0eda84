/*
 * Groups a bottom sheet's root view, its BottomSheetBehavior, the peek-height view and a hideable
 * flag.
 */
package com.brabevel.ui.map.models

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

data class BottomSheet constructor(
    internal var rootView: View?,
    val behavior: BottomSheetBehavior<View>,
    internal var peekHeightView: View?,
    var hideable: Boolean
) {

    /**
     * Because this is declared in the body, it is excluded from equals, hashCode, copy and
     * toString.
     */
    var isExpanded = false
}
