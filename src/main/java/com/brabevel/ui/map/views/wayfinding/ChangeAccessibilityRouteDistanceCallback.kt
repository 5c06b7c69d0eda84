/*
 * Ends the sheet's loading state for a route distance update, logging any error first.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.core.nativecore.wrappers.Plog

internal class ChangeAccessibilityRouteDistanceCallback(
    private val sheet: MarkMyCarBottomSheet
) : Function1<String?, Unit> {

    override fun invoke(error: String?) {
        if (error != null) {
            Plog.e("Error while updating route distance: $error")
        }
        // Cleared on success and error alike, so a failed update does not leave the sheet loading.
        sheet.isLoadingPathDistance = false
    }
}
