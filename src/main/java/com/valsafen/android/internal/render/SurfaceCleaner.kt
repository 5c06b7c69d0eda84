/*
 * Clears a Surface through SurfaceUtil. If that attempt reports failure, it posts one more attempt
 * on the main looper 50 ms later and ignores that attempt's result.
 */
package com.valsafen.android.internal.render

import android.os.Handler
import android.os.Looper
import android.view.Surface

internal class SurfaceCleaner(
    private val surfaceUtil: SurfaceUtil = SurfaceUtil(),
    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())
) {
    fun clean(surface: Surface) {
        val result = surfaceUtil.clear(surface)
        if (!result) {
            // Retry once later on the main thread.
            mainThreadHandler.postDelayed(
                { surfaceUtil.clear(surface) },
                50
            )
        }
    }
}
