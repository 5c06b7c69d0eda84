/*
 * Runs when the peek height animation ends, logging that and refreshing the sheet view with true
 * passed to updateView.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.core.nativecore.wrappers.Plog

internal class PeekHeightAnimationDoneCallback(
    private val sheet: MarkMyCarBottomSheet
) : Function0<Unit> {

    override fun invoke() {
        Plog.i("MMC done animating to peek height")
        sheet.updateView(true)
    }
}
