/*
 * Fallback that runs when an offline region cannot be created; it only logs a warning.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog

private object CreateOfflineRegionFallback : () -> Unit {
    override fun invoke() {
        Plog.w("Unable to create offline region, MapLibreMap is null")
    }
}
