/*
 * Decides whether the sheet should refresh its location information, and if so refreshes it with
 * the site from the fragment's map data worker.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.MarkMyCarDetailsViewLayoutState
import com.brabevel.ui.map.views.PTRMapWidgetFragment

internal class UpdateViewLayoutCallback(
    private val fragment: PTRMapWidgetFragment,
    private val isInitialUpdate: Boolean,
    private val sheet: MarkMyCarBottomSheet
) : Function0<Unit> {

    override fun invoke() {
        // only the mark/edit states or the initial update refresh the location information
        val layoutState = fragment.markMyCarViewModel.markMyCarState.value.markMyCarDetailsViewLayoutState

        // For example, a state other than Mark or Edit with isInitialUpdate false logs and
        // returns, while the same state with isInitialUpdate true still refreshes.
        if (layoutState != MarkMyCarDetailsViewLayoutState.Mark &&
            layoutState != MarkMyCarDetailsViewLayoutState.Edit &&
            !isInitialUpdate
        ) {
            Plog.v("No need to update sheet as we are in regular mode")
            return
        }

        // The site is null when the fragment has no map data worker, and it is passed on as is.
        sheet.updateLocationInformation(fragment.mapDataWorker?.site)
    }
}
