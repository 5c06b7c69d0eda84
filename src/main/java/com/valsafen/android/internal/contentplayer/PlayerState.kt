package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.player.ReadyState

/**
 * A snapshot of central player property values on one point in time.
 */
data class PlayerState(
    val currentTime: Double,
    val duration: Double,
    val isEnded: Boolean,
    val error: String?,
    val isMuted: Boolean,
    val isPaused: Boolean,
    val playbackRate: Double,
    val readyState: ReadyState,
    val isSeeking: Boolean,
    val videoWidth: Int,
    val videoHeight: Int,
    val volume: Double
)
