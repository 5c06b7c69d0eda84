package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration
import com.valsafen.android.internal.datasource2.Media3ContentPlayer

/**
 * An implementation of the [Abr] interface that delegates to [abr] and informs
 * the [player] of changes to the strategy and the target buffer.
 */
internal class PlayerAbr(
    private val player: Media3ContentPlayer,
    private val abr: Abr
) : Abr {

    override fun getAbrStrategy(): AbrStrategyConfiguration {
        return abr.getAbrStrategy()
    }

    override fun getTargetBuffer(): Int {
        return abr.getTargetBuffer()
    }

    override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) = try {
        // Raised before delegating and lowered in finally, so the counter stays balanced even when
        // the delegate throws.
        player.pendingTrackSelectionMutations += 1
        abr.setAbrStrategy(abrStrategyConfiguration)
    } finally {
        PendingMutationTracker.update(
            counter = player,
            delta = -1,
            listeners = player
        )
    }

    override fun setTargetBuffer(targetBuffer: Int) {
        abr.setTargetBuffer(targetBuffer)
        // Runs after the delegate stores the value, so the player is notified only once the new
        // target buffer is in place.
        player.updatePreload()
    }

}
