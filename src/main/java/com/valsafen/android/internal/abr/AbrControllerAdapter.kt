/*
 * Adapts an AbrControllerBridge to the Abr interface, translating strategy types in both
 * directions and carrying the bridge's initial bitrate as strategy metadata. Reads build a fresh
 * configuration from the bridge's current type and initial bitrate. Writes pass the converted type
 * and optional bitrate to the bridge. Target buffer calls are forwarded unchanged, and the adapter
 * keeps no state of its own.
 */
package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration
import com.valsafen.android.api.abr.AbrStrategyMetadata
import com.valsafen.android.api.abr.AbrStrategyType
import com.valsafen.android.core.player.abr.AbrControllerBridge
import com.valsafen.android.core.player.abr.AbrControllerBridge.StrategyType

class AbrControllerAdapter(private val abrController: AbrControllerBridge) : Abr {
    /**
     * Returns null when the bridge reports no initial bitrate, so the configuration then carries
     * no metadata.
     */
    fun fetchInitialMetadata(): AbrStrategyMetadata? {
        return abrController.initialBitrate?.let {
            AbrStrategyMetadata.Builder()
                    .setBitrate(it)
                    .build()
        }
    }

    /**
     * Any bridge type not matched above falls back to BANDWIDTH.
     */
    fun toAbrStrategyType(type: AbrControllerBridge.StrategyType): AbrStrategyType {
        return when (type) {
            StrategyType.PERFORMANCE -> AbrStrategyType.PERFORMANCE
            StrategyType.QUALITY -> AbrStrategyType.QUALITY
            else -> AbrStrategyType.BANDWIDTH
        }
    }

    /**
     * Any API type not matched above falls back to the bridge's BANDWIDTH.
     */
    fun toControllerStrategyType(type: AbrStrategyType): AbrControllerBridge.StrategyType {
        return when (type) {
            AbrStrategyType.PERFORMANCE -> StrategyType.PERFORMANCE
            AbrStrategyType.QUALITY -> StrategyType.QUALITY
            else -> StrategyType.BANDWIDTH
        }
    }

    override fun getAbrStrategy(): AbrStrategyConfiguration {
        val configuration = AbrStrategyConfiguration.Builder()
        val strategyType = abrController.getStrategyType()
        configuration.setType(toAbrStrategyType(strategyType))
        val metadata = fetchInitialMetadata()
        // Metadata is set only when a bitrate exists; otherwise the builder's default stays.
        if (metadata != null) {
            configuration.setMetadata(metadata)
        }
        return configuration.build()
    }

    override fun getTargetBuffer(): Int {
        return abrController.getTargetBuffer()
    }

    override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) {
        val type = toControllerStrategyType(abrStrategyConfiguration.getType())
        // A configuration without metadata passes a null bitrate to the bridge.
        val initialBitrate = abrStrategyConfiguration.getMetadata()?.getBitrate()
        abrController.setAbrStrategy(type, initialBitrate)
    }

    override fun setTargetBuffer(targetBuffer: Int) {
        abrController.setTargetBuffer(targetBuffer)
    }
}
