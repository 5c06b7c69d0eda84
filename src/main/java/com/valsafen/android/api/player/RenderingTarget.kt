package com.valsafen.android.api.player

/**
 * What the player renders the video into.
 */
enum class RenderingTarget {
    SURFACE_VIEW,
    TEXTURE_VIEW,
    SURFACE_CONTROL,
    CUSTOM,
}
