/*
 * Applies a loading flag to the map widget. It toggles the route summary button. When the widget
 * config enables the loading view, it also shows or hides the onboarding loading screen and, once
 * loading ends, re-centres the map on whichever bottom sheet is visible.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.helpers.extensions.setViewVisible

internal class SetLoadingAction(
    private val binding: FragmentMapWidgetBinding,
    private val isLoading: Boolean,
    private val fragment: PTRMapWidgetFragment
) : Function0<Unit> {
    override fun invoke() {
        with(binding) {
            // The bottom button is the inverse of the flag: isLoading = true disables it.
            routeSummaryView.setBottomButtonEnabled(isLoading.not())
            // With the loading view disabled, the screen is hidden whatever isLoading is, and the
            // map is not refocused.
            if (!fragment.widgetConfig.isLoadingViewEnabled)
                fragment.mapWidgetBinding?.onboardingLoadingScreen?.setViewVisible(false)
            else when {
                // When loading finishes, the screen is hidden and the map is re-centred. The POI
                // details sheet is checked first, so it takes priority if both sheets are expanded
                // or peeking.
                !isLoading -> {
                    fragment.arrangeCloudAnimation()
                    fragment.mapWidgetBinding?.onboardingLoadingScreen?.setViewVisible(false)
                    when {
                        binding.poiDetailsView.isExpandedOrPeeking() -> {
                            binding.poiDetailsView.poiDetailsModel?.let {
                                fragment.focusMapOnPoi(it)
                            }
                        }
                        binding.routeSummaryView.isExpandedOrPeeking() -> {
                            // This reads the view model's current POI. If it is null, the map is
                            // left where it is.
                            val poi = fragment.routeSummaryRefactoredViewModel.poi.value

                            poi?.let {
                                fragment.mapFragment?.animateMapViewToPoi(
                                    poi,
                                    onAnimationEnd = {
                                    }
                                )
                            }
                        }
                    }
                }
                else -> fragment.mapWidgetBinding?.onboardingLoadingScreen?.setViewVisible(true)
            }
        }
    }
}
