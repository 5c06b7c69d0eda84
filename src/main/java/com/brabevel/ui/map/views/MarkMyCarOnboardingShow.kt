package com.brabevel.ui.map.views

/**
 * Shows the mark-my-car onboarding dialog, if one is set.
 */
internal object MarkMyCarOnboardingShow : () -> Unit {
    override fun invoke() {
        // Does nothing when no onboarding dialog is set on the fragment's companion.
        PTRMapWidgetFragment.ptrOnBoardingDialog?.show()
    }
}
