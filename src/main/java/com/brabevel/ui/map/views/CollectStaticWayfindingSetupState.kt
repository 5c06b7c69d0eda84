/*
 * Logs and applies each distinct static wayfinding setup state to the fragment's UI.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun PTRMapWidgetFragment.collectStaticWayfindingSetupState() {
    staticWayfindingSetupViewModel.state
            .distinctUntilChanged { old, new -> old == new }
            .collect { state ->
                Plog.v("StaticWayfindingSetup State Changed to: ${state.layoutState.javaClass.simpleName}")
                updateStaticWayfindingSetupUi(state)
            }
}
