/*
 * Waits out the map URL load timeout and, if no style has been loaded by then, shows an
 * invalid-URL error dialog with a retry button. It clears currentlyLoadingStyleId, so a late
 * online result in LoadMapBuildingsCallback no longer matches its sid and is dropped. Then it
 * checks currentlyLoadedStyleId to decide whether to report a failure.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRButtonModel
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun PTRMapFragment.loadMapTimeout(
    mapUrlLoadTimeout: Int,
    loadMapStartTime: Long,
    siteInternalIdentifier: String?
) {
    // The timeout is given in seconds; for example, 15 becomes 15000 ms. Cancelling the coroutine
    // during this delay skips everything after it.
    delay(mapUrlLoadTimeout * 1000L)

    val timeoutElapsedTime = System.currentTimeMillis() - loadMapStartTime
    Plog.e("[STYLE-LOADING] TIMEOUT TRIGGERED after ${timeoutElapsedTime}ms (${mapUrlLoadTimeout}s)")

    currentlyLoadingStyleId.set(null)

    if (currentlyLoadedStyleId.get() != null) {
        Plog.v("There was already a loaded style. Ignoring timeout")
        return
    }

    Plog.e("No style has been loaded within style url validation period")
    // The dialog is shown on the main dispatcher; a null mapWidget or a null referent skips it
    // silently.
    withContext(Dispatchers.Main) {
        mapWidget?.get()?.showErrorDialog(
            PTRError.InvalidUrl.apply {
                ptrUIError = PTRUIError(
                    ErrorCause.MapBaseUrlInvalid,
                ).apply {
                    drawableResId = R.drawable.error_generic
                    titleStringId = R.string.ptr_error_title_invalid_url
                    messageStringId =
                        R.string.ptr_error_title_map_loading_generic_error
                    primaryButtonModel =
                        PTRButtonModel(R.string.try_again, {
                            loadMap(siteInternalIdentifier)
                        })
                }
            }
        )
    }
}
