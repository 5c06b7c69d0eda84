package com.valsafen.android.api.source

import com.valsafen.android.api.player.track.texttrack.TextTrackKind

/**
 * A text track loaded beside a source: its URL, language, label and kind, and whether it is shown
 * by default.
 */
data class TextTrackDescription @JvmOverloads constructor(
    val src: String,
    val srclang: String? = null,
    val label: String? = null,
    val kind: TextTrackKind? = null,
    val isDefault: Boolean = false,
)
