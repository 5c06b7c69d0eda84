/*
 * Adapts a camera result to the caller's Any? callback: any error becomes the fixed camera-error
 * description, and success passes null.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause

internal class CameraErrorCompletion(private val onComplete: ((Any?) -> Unit)?) : (PTRBaseError?) -> Unit {
    override fun invoke(e: PTRBaseError?) {
        if (e != null) {
            onComplete?.let {
                it(ErrorCause.MaplibreCameraError.description)
                // Stops here so the same callback is not called a second time with null.
                return
            }
        }

        onComplete?.invoke(null)
    }

}
