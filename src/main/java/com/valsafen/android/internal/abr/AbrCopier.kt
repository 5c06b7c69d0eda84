package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr

/**
 * Carries the ABR settings of one player over to another when the player is swapped.
 */
internal object AbrCopier {
    /**
     * Gives the target the source's strategy and target buffer.
     */
    fun copyFrom(target: Abr, source: Abr) {
        target.setAbrStrategy(source.getAbrStrategy())
        target.setTargetBuffer(source.getTargetBuffer())
    }
}
