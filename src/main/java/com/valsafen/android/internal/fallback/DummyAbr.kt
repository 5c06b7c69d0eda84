/*
 * Supplies an Abr whose strategy is one lazily built default configuration and whose target buffer
 * is always 0, while both setters discard their arguments.
 */
package com.valsafen.android.internal.fallback

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration

/**
 * Built on first use and shared by every DummyAbr, so getAbrStrategy returns the same instance
 * each time.
 */
private val dummyAbrStrategyConfiguration by lazy {
    AbrStrategyConfiguration.Builder().build()
}

/**
 * An ABR that does nothing, used by [ErrorPlayer].
 */
internal class DummyAbr : Abr {
    override fun getAbrStrategy(): AbrStrategyConfiguration = dummyAbrStrategyConfiguration

    override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) = Unit

    override fun getTargetBuffer(): Int = 0

    override fun setTargetBuffer(targetBuffer: Int) = Unit
}
