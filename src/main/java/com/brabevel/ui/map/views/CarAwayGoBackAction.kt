/*
 * Forwards the car away dialog's go back to the fragment's coordinator, if one is set.
 */
package com.brabevel.ui.map.views


/**
 * CarAwayDialog go back action
 */
internal class CarAwayGoBackAction(
    private val fragment: PTRMapWidgetFragment
): Function0<Unit> {

    override fun invoke() {
        fragment.coordinator?.onCarAwayDialogGoBack()
    }
}
