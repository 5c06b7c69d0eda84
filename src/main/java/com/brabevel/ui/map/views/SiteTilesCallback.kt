/*
 * Completes a site tile load: the error's message is logged and the error passed on, an offline
 * device completes at once with null, and otherwise the fragment gets onComplete to call.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.extensions.isInternetAvailable
import com.brabevel.core.util.models.PTRBaseError

internal class SiteTilesCallback(
    private val onComplete: ((PTRBaseError?) -> Unit)?,
    private val fragment: PTRMapFragment,
) : (PTRBaseError?) -> Unit {

    override fun invoke(e: PTRBaseError?) {
        if (e != null) {
            Plog.e(e.message)
            onComplete?.invoke(e)
        } else if (fragment.context?.isInternetAvailable() == false) {
            // Offline: complete without waiting for the frames to render
            onComplete?.invoke(null)
        } else {
            // Also reached when the fragment has no context.
            fragment.waitUntilFramesAreFullyRendered(onComplete)
        }
    }
}
