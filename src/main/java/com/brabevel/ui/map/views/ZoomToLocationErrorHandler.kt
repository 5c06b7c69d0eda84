/*
 * Converts a PTRBaseError completion into a string callback, passing the camera error description
 * on failure and null on success.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause

/**
 * Error handler for zoom to location
 */
internal class ZoomToLocationErrorHandler(
    private val onComplete: (String?) -> Unit,
) : (PTRBaseError?) -> Unit {
    override fun invoke(error: PTRBaseError?) {
        // Every non-null error maps to the same camera-error description, whatever its cause.
        error?.let {
            onComplete(ErrorCause.MaplibreCameraError.description)
        } ?: onComplete(null)
    }
}
