/*
 * Maps a POI details layout state onto the map widget when invoked. Collapsed and Expanded act on
 * the details view directly, while Base, Hidden, Loading and Navigating pass the whole state and
 * binding to matching fragment handlers. No previous state is consulted, so every invocation
 * repeats its action even when the layout state has not changed.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewState

internal class PoiDetailsUiUpdate(
    private val poiDetailsState: PoiDetailsViewState,
    private val fragment: PTRMapWidgetFragment,
    private val mapWidgetBinding: FragmentMapWidgetBinding,
) : () -> Unit {

    override fun invoke() {
        // The branches are type checks, so each state subtype selects exactly one action whatever
        // data it holds.
        when (poiDetailsState.poiDetailLayoutState) {
            is PoiDetailsViewLayoutState.Base -> {
                fragment.handlePoiDetailsBaseState(poiDetailsState, mapWidgetBinding)
            }

            is PoiDetailsViewLayoutState.Collapsed -> {
                mapWidgetBinding.poiDetailsView.collapse()
            }

            is PoiDetailsViewLayoutState.Hidden -> {
                fragment.handlePoiDetailsHiddenState(mapWidgetBinding)
            }

            is PoiDetailsViewLayoutState.Loading -> {
                fragment.handlePoiDetailsLoadingState(
                    poiDetailsState,
                    mapWidgetBinding
                )
            }

            is PoiDetailsViewLayoutState.Navigating -> {
                fragment.handlePoiDetailsNavigatingState(
                    poiDetailsState,
                    mapWidgetBinding
                )
            }

            is PoiDetailsViewLayoutState.Expanded -> {
                mapWidgetBinding.poiDetailsView.expand()
            }
        }
    }
}
