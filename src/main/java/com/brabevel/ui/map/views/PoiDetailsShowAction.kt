/*
 * Marks the fragment as having seen user interaction, asks its coordinator to show the POI details
 * with the standard animation, then reports success.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError

internal class PoiDetailsShowAction(
    private val fragment: PTRMapWidgetFragment,
    private val poi: Poi,
    private val onComplete: (PTRBaseError?) -> Unit
) : () -> Unit
{
    override fun invoke() {
        fragment.also {
            it.userInteractionOccurred = true
            it.coordinator?.showPoiDetailsFromIntegration(
                poi = poi,
                animationType = PTRMapAnimationType.standard
            )
            // Completion reports null even when coordinator is null and nothing was shown.
            onComplete.invoke(null)
        }
    }
}
