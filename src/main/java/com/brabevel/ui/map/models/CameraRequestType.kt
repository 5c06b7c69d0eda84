/*
 * Names the five kinds of map camera request.
 */
package com.brabevel.ui.map.models

enum class CameraRequestType {
    Animate,
    Ease,
    Move,
    Tracking,
    FlyOver
}
