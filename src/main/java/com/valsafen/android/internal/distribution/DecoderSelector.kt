/*
 * Decides whether playback should fall back to HLS. The AVC video decoder name is read lazily from
 * the shared playback settings, and fallback is wanted only for a block-listed decoder on a device
 * with a specific system feature.
 */
package com.valsafen.android.internal.distribution

import android.content.Context
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.settings.DecoderType

internal class DecoderSelector(context: Context) {
    val currentDecoder: String? by lazy {
        ValsaFenGlobal.getSharedInstance(context).playbackSettings.getDecoderName(
            DecoderType.VIDEO,
            "video/avc",
            false
        )
    }
    private val blackListedDecoders: List<String> = listOf(
        "OMX.MTK.VIDEO.DECODER.AVC"
    )
    private val isFireTvDevice: Boolean =
        context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")

    /**
     * All three conditions must hold, so a null or empty decoder name always gives false.
     */
    fun shouldFallBackToHls(): Boolean {
        return !currentDecoder.isNullOrEmpty() &&
                blackListedDecoders.contains(currentDecoder) && isFireTvDevice
    }
}
