/*
 * Completes a level tile load: an error goes straight to onComplete, an offline device completes
 * at once with null, and otherwise the fragment gets onComplete through
 * waitUntilFramesAreFullyRendered.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.extensions.isInternetAvailable
import com.brabevel.core.util.models.PTRBaseError

internal class LevelTilesCallback(
    private val onComplete: ((PTRBaseError?) -> Unit)?,
    private val fragment: PTRMapFragment,
) : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {

        if (e != null) {
            onComplete?.invoke(e)
        } else if (fragment.context?.isInternetAvailable() == false) {
            // Offline: complete without waiting for the frames to render
            onComplete?.invoke(null)
        } else {
            // Also taken when the fragment has no context.
            fragment.waitUntilFramesAreFullyRendered(onComplete)
        }
    }
}
