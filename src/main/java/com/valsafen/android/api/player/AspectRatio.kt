package com.valsafen.android.api.player

/**
 * How the video is fitted into the view.
 */
enum class AspectRatio {
    /** The whole video is shown, scaled to fit the view. */
    FIT,

    /** The video is stretched to the view's size. */
    FILL,

    /** The video covers the view, keeping its aspect ratio; what exceeds the view is cut off. */
    ASPECT_FILL,
}
