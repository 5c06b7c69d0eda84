package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration

/**
 * The Default implementation of the [Abr] interface.
 *
 * An instance that holds the target buffer and the strategy configuration in memory.
 */
class DefaultAbr @JvmOverloads constructor(
    private var targetBuffer: Int = 20,
    private var abrStrategy: AbrStrategyConfiguration = AbrStrategyConfiguration.Builder().build(),
) : Abr {
    /**
     * Returns the stored instance itself, so it is the same object last passed to setAbrStrategy
     * or the constructor.
     */
    override fun getAbrStrategy(): AbrStrategyConfiguration {
        return abrStrategy
    }

    override fun getTargetBuffer(): Int {
        return targetBuffer
    }

    /**
     * No validation: any configuration replaces the previous one.
     */
    override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) {
        abrStrategy = abrStrategyConfiguration
    }

    override fun setTargetBuffer(targetBuffer: Int) {
        this.targetBuffer = targetBuffer
    }
}
