package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause

/**
 * Camera callback for the level show operation.
 */
internal class ShowLevelCameraCallback(
    private val onComplete: (PTRBaseError?) -> Unit
) : (String?) -> Unit {
    /**
     * Null means the camera moved; any non-null id becomes a MaplibreCameraError and the id itself
     * is discarded.
     */
    override fun invoke(levelId: String?) {
        // A non-null result means the camera move failed
        val error = if (levelId != null) {
            PTRBaseError(ErrorCause.MaplibreCameraError)
        } else null
        onComplete(error)
    }
}
