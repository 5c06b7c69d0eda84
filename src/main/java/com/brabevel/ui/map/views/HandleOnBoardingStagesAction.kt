package com.brabevel.ui.map.views

/**
 * Class to trigger handling of the onboarding stages.
 */
internal class HandleOnBoardingStagesAction(
    private val fragment: PTRMapWidgetFragment
) : () -> Unit {
    override fun invoke() {
        // Delegates straight to the fragment; this holds no state of its own.
        fragment.handleOnBoardingStages()
    }
}
