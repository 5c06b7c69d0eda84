package com.valsafen.android.api.ads

/**
 * Why a view lies over the player.
 */
enum class OmidFriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER,
}
