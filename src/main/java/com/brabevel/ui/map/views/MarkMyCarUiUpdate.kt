/*
 * Applies a mark-my-car view state to the map widget's sheet when invoked. It always refreshes the
 * button and the loading indicator first. It then picks one action from the details layout state,
 * comparing it with the previous layout state. Staying in Mark, Edit or SelectCar only refreshes
 * the view, while entering one of them runs the fuller setup through the fragment.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.maprefactor.model.MarkMyCarDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.model.MarkMyCarViewState

internal class MarkMyCarUiUpdate(
    private val mapWidgetBinding: FragmentMapWidgetBinding,
    private val newState: MarkMyCarViewState,
    private val fragment: PTRMapWidgetFragment,
) : () -> Unit {

    override fun invoke() {

        // The second argument is true only when the state carries a feature.
        mapWidgetBinding.markMyCarSheet.updateMarkMyCarBtnUi(
            newState.isMarkMyCarBtnVisible,
            newState.feature != null
        )

        mapWidgetBinding.markMyCarSheet.setLoading(newState.isLoading)

        val markMyCarDetailView = mapWidgetBinding.markMyCarSheet

        fun handleUpdateOnly() = markMyCarDetailView.updateView()

        // A null layout state does nothing, while Clear, Navigating and SaveRequested run their
        // handler on every update regardless of the previous state.
        when (newState.markMyCarDetailsViewLayoutState) {
            MarkMyCarDetailsViewLayoutState.Mark -> {
                if (newState.previousMarkMyCarDetailsViewLayoutState == MarkMyCarDetailsViewLayoutState.Mark)
                    handleUpdateOnly()
                else
                    markMyCarDetailView.setMarkingView(false)
            }

            MarkMyCarDetailsViewLayoutState.Edit -> {
                if (newState.previousMarkMyCarDetailsViewLayoutState == MarkMyCarDetailsViewLayoutState.Edit)
                    handleUpdateOnly()
                else
                    fragment.handleMMCEditState(mapWidgetBinding, markMyCarDetailView)
            }

            MarkMyCarDetailsViewLayoutState.SelectCar -> {
                if (newState.previousMarkMyCarDetailsViewLayoutState == MarkMyCarDetailsViewLayoutState.SelectCar)
                    handleUpdateOnly()
                else {
                    // Map highlights are removed before the select-car setup runs; when the map
                    // fragment is null this step is skipped.
                    fragment.mapFragment?.unhighlightAllFeatures()
                    fragment.handleMMCSelectState(mapWidgetBinding, markMyCarDetailView)
                }
            }

            MarkMyCarDetailsViewLayoutState.Hidden -> {
                // The hide handler runs only on the transition into Hidden, so repeated Hidden
                // states leave the sheet untouched.
                if (newState.previousMarkMyCarDetailsViewLayoutState != MarkMyCarDetailsViewLayoutState.Hidden)
                    fragment.handleMMCHidden(markMyCarDetailView, mapWidgetBinding)
            }

            MarkMyCarDetailsViewLayoutState.Clear -> {
                fragment.handleMMCCleared(markMyCarDetailView, mapWidgetBinding)
            }

            MarkMyCarDetailsViewLayoutState.Navigating -> {
                fragment.handleMarkMyCarNavigation(newState)
            }

            MarkMyCarDetailsViewLayoutState.SaveRequested ->{
                fragment.handleMMCSaveRequested(markMyCarDetailView, mapWidgetBinding, newState)
            }

            null -> {}
        }
    }
}
