package com.brabevel.ui.map.views

import com.brabevel.core.management.Pointr

/**
 * Tells the analytics that the map use timer is active
 * */
internal object MapUseTimerStarter : () -> Unit? {
    /**
     * Returns null when Pointr or its analytics manager is unavailable, hence the Unit? type.
     */
    override fun invoke() = Pointr.getPointr()?.analyticsManager?.setMapUseTimerActive(true)
}
