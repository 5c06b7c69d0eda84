/*
 * Continues showing a building once its tiles are ready. An error goes straight to the completion;
 * otherwise the fragment's loading state is cleared and its map shows the building.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError

class ShowBuildingInternalTilesReadyCallback(
    private val building: Building,
    private val fragment: PTRMapWidgetFragment,
    private val animationType: PTRMapAnimationType,
    private val onComplete: (PTRBaseError?) -> Unit
) : (PTRBaseError?) -> Unit {
    override fun invoke(error: PTRBaseError?) {
        Plog.v("Tiles are ready for building: " + building.name + ". error: " + error?.message)

        if (error != null) {
            onComplete(error)
        } else {
            fragment.setLoading(false)
            // If mapFragment is null, the building is not shown and onComplete is never called.
            fragment.mapFragment?.show(building, animationType, onComplete)
        }
    }
}
