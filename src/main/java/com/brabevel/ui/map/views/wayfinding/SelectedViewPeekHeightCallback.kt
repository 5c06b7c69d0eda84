/*
 * Sizes the sheet to its marker detail layout. Unless the details layout state is Hidden, it
 * animates the peek height to the layout's measured height. It then sets the map widget's bottom
 * component margin to that height, hides the travel duration text and asks the sheet for a path
 * update. The text argument is not used.
 */
package com.brabevel.ui.map.views.wayfinding

import androidx.core.view.isVisible
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.MarkMyCarDetailsViewLayoutState
import com.brabevel.ui.map.views.PTRMapWidgetFragment

/**
 * Animates the sheet's peek height to the measured height of the marker detail layout.
 */
internal class SelectedViewPeekHeightCallback(
    private val fragment: PTRMapWidgetFragment,
    private val sheet: MarkMyCarBottomSheet,
    private val mapWidget: PTRMapWidgetFragment
) : Function1<String?, Unit> {

    override fun invoke(text: String?) {
        val currentViewState = fragment.markMyCarViewModel.markMyCarState.value

        // The Hidden state returns before any measuring, so peek height, margin and path stay
        // untouched.
        if (currentViewState.markMyCarDetailsViewLayoutState is MarkMyCarDetailsViewLayoutState.Hidden) {
            Plog.v("MMC is hidden, do not animate peek height!")
            return
        }

        // The value logged here may be null; the animation call below asserts that the layout is
        // present.
        val height = sheet.binding?.markerDetailLayout?.measuredHeight
        Plog.v("- animating peek height to $height")

        // PeekHeightAnimationDoneCallback refreshes the sheet view once the animation ends.
        sheet.animatePeekHeight(
            sheet.binding?.markerDetailLayout!!.measuredHeight,
            PeekHeightAnimationDoneCallback(
                sheet
            )
        )

        sheet.binding?.markerDetailLayout?.apply {
            // The margin is set in a posted task, so it uses the measured height at that later
            // point rather than the value read above.
            post {
                mapWidget.setComponentContainerBottomMargin(
                    sheet.binding?.markerDetailLayout!!.measuredHeight
                )
            }
        }

        sheet.binding?.apply {
            // Posted on the sheet, so the text is hidden on a later turn of the UI loop.
            sheet.post { carMarkerTakeMeThereTravelDuration.isVisible = false }
        }

        sheet.handlePathUpdate()
    }
}
