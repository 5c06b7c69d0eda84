package com.valsafen.android.internal.abr

import com.valsafen.android.internal.datasource2.Media3ContentPlayer

/**
 * Closes a track selection change opened by raising the player's pending mutation count: the
 * count is moved by delta and the player's selection is brought up to date (it waits while other
 * changes are still open).
 */
internal object PendingMutationTracker {
    fun update(counter: Media3ContentPlayer, delta: Int, listeners: Media3ContentPlayer) {
        counter.pendingTrackSelectionMutations += delta
        listeners.updateTrackSelection()
    }
}
