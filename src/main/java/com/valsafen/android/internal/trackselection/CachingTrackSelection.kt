package com.valsafen.android.internal.trackselection

/**
 * The audio and text languages a caching task prefers, most preferred first.
 */
data class CachingTrackSelection(
    val audioTrackSelection: Array<String> = emptyArray(),
    val textTrackSelection: Array<String> = emptyArray(),
) {
    override fun equals(other: Any?): Boolean =
        other is CachingTrackSelection && audioTrackSelection.contentEquals(other.audioTrackSelection) &&
            textTrackSelection.contentEquals(other.textTrackSelection)

    override fun hashCode(): Int = 31 * audioTrackSelection.contentHashCode() + textTrackSelection.contentHashCode()
}
