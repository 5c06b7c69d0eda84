/*
 * Pairs a camera update with its request type, Move by default, and a completion callback.
 */
package com.brabevel.ui.map.helpers

import com.brabevel.ui.map.models.CameraRequestType

import java.util.UUID

import org.maplibre.android.camera.CameraUpdate

data class PTRCameraUpdateRequest(
    val cameraUpdate: CameraUpdate,
    val cameraRequestType: CameraRequestType = CameraRequestType.Move,
    val onComplete: (String?) -> Unit
) {
    /**
     * Declared in the body, so equals and copy ignore it, and each copy gets a new id.
     */
    val uuid = UUID.randomUUID().toString()
}
