/*
 * Decides what to do when the user goes idle. Before onboarding finishes it does nothing. During
 * navigation it sets a shared flag so the rating dialog is shown on path finish. In the Info or
 * static wayfinding setup layouts, or while search is not in its base layout, it does nothing.
 * Otherwise it shows the rate-us dialog right away.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.models.PTRSearchLayoutState
import com.brabevel.ui.map.views.rate.UserIdleListener

class RateExperienceIdleListener(private val fragment: PTRMapWidgetFragment) : UserIdleListener {

    override fun onUserIdle() {
        if(!fragment.isOnBoardingFinished())
            return

        if (fragment.isNavigating) {
            PTRMapWidgetFragment.shouldInvokeRateDialogOnPathFinish = true
        } else if ((fragment.mapWidgetViewModel.widgetState.value.currentLayoutState is MapWidgetLayoutState.Info) ||
            (fragment.mapWidgetViewModel.widgetState.value.currentLayoutState is MapWidgetLayoutState.StaticWayfindingSetup) ||
            fragment.searchFragment?.layoutState != PTRSearchLayoutState.Base
        ) {
            //do nothing
        }
        else {
            fragment.showRateUsDialog()
        }
    }
}
