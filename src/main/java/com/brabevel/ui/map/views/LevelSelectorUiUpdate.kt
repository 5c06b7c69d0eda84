/*
 * Applies a level selector view state to the map widget when invoked as a no-argument function. It
 * first starts or cancels the fragment's auto-collapse timer based on the layout state. Only when
 * the widget config enables the building level selector does it reposition the mark-my-car button
 * and push the state to the selector view.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.helpers.extensions.setMargins
import com.brabevel.ui.map.maprefactor.model.LevelSelectorLayoutState
import com.brabevel.ui.map.maprefactor.model.LevelSelectorViewState
import com.brabevel.ui.util.dpToPx

class LevelSelectorUiUpdate(
    private val newState: LevelSelectorViewState,
    private val fragment: PTRMapWidgetFragment,
    private val mapWidgetBinding: FragmentMapWidgetBinding,
) : () -> Unit {

    override fun invoke() {
        when (newState.levelSelectorLayoutState) {
            LevelSelectorLayoutState.Collapsed -> {
                fragment.cancelAutoCollapseTimer()
            }

            LevelSelectorLayoutState.Expanded -> {
                fragment.startAutoCollapseTimer()
            }

            else -> {
                // No action needed for other states
            }
        }
        // The button sits 82 dp from the bottom while the selector is visible and has at least one
        // model, leaving room for it; otherwise it sits at 16 dp.
        if (fragment.widgetConfig.isBuildingLevelSelectorEnabled) {
            mapWidgetBinding.markMyCarBtn.setMargins(
                bottom = if (newState.isVisible && newState.models.isNotEmpty())
                    82.dpToPx()
                else
                    16.dpToPx()
            )
            mapWidgetBinding.levelSelectorView.updateUiState(newState)
        }
    }
}
