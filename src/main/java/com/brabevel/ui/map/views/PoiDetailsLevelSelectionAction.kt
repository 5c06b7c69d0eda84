/*
 * Listener action that moves the level selector to the level of the POI shown in details. It
 * builds a LevelViewModel from that level, the isUserLevel flag and a fixed true, and passes it
 * with the binding's level selector view to LevelSelectorEventListener instances only.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.events_listeners.LevelSelectorEventListener
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel

internal class PoiDetailsLevelSelectionAction(
    val poiDetailsModel: PoiDetailsModel,
    val mapWidgetBindingNonnull: FragmentMapWidgetBinding,
    val isUserLevel: Boolean
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        val level = poiDetailsModel.poi.position.level

        // When the POI position has no level, no listener call is made at all.
        if (level != null) {
            (it as? LevelSelectorEventListener)?.onLevelSelected(
                mapWidgetBindingNonnull.levelSelectorView,
                LevelViewModel(
                    level,
                    isUserLevel,
                    true
                )
            )
        }
    }
}
