/*
 * Shows the captured onboarding dialog when invoked; its body matches ShowOnboardingDialogAction.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.map.views.onboarding.OnBoardingDialog

internal class ShowOnboardingDialogOnLoadFailedAction(
    private val dialog: OnBoardingDialog
) : () -> Unit {

    override fun invoke() {
        dialog.show()
    }
}
