package com.brabevel.ui.map.views

import kotlinx.coroutines.delay

/**
 * Installs the idle listener after 60 seconds of total map usage; with 45 seconds used it waits 15
 * more.
 */
suspend fun rateExperienceCountDown(
    fragment: PTRMapWidgetFragment
) {
    // Once an experience rating exists, no listener is ever installed.
    if (fragment.isRateExperienceMade())
        return

    // Calculate remaining time dynamically
    val remainingTime = (60 - fragment.totalMapUsageTime).coerceAtLeast(0)

    // If totalMapUsageTime is already greater than or equal to 60 seconds, set listener immediately
    if (remainingTime > 0) {
        // Wait for the remaining time to complete
        delay(remainingTime * 1000L)
    }

    // Set the idle listener after completing the remaining time
    fragment.mapWidgetBinding?.pointrMapFragmentRootCoordinatorLayout?.setUserIdleListener(
        RateExperienceIdleListener(
            fragment
        )
    )
}
