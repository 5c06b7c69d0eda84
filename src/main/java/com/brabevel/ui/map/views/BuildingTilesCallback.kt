/*
 * Decides when a building's tile load counts as done: an error is logged and passed on, an offline
 * device completes at once with null, and otherwise the fragment is left to call onComplete.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.extensions.isInternetAvailable
import com.brabevel.core.util.models.PTRBaseError

internal class BuildingTilesCallback(
    private val onComplete: ((PTRBaseError?) -> Unit)?,
    private val fragment: PTRMapFragment,
) : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {

        if (e != null) {
            Plog.e("There was a problem showing this level. So we should just continue")
            onComplete?.invoke(e)
        } else if (fragment.context?.isInternetAvailable() == false) {
            // Offline: complete without waiting for the frames to render
            onComplete?.invoke(null)
        } else {
            // Also reached when the fragment has no context, since a null check result never
            // equals false.
            fragment.waitUntilFramesAreFullyRendered(onComplete)
        }
    }
}
