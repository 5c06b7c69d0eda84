/*
 * Describes a source that plays through the THEOlive source type. It passes its URL, headers,
 * latency settings and pipeline to TypedSource and fixes the type. Copies are built through a
 * narrower copy, so the inherited full copy keeps only those four values. Equality and hashing add
 * a fixed integration marker to the parent's checks.
 */
package com.valsafen.android.api.theolive

import com.valsafen.android.api.cmcd.CMCDTransmissionMode
import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.api.source.PlaybackPipeline
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.dash.DashPlaybackConfiguration
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.hls.HlsPlaybackConfiguration
import com.valsafen.android.api.source.ssai.SsaiDescription
import com.valsafen.android.internal.source.SourceIntegration
import java.util.Objects

class TheoLiveSource(
    src: String,
    headers: Map<String, String>? = null,
    latencyConfiguration: LatencyConfiguration? = null,
    playbackPipeline: PlaybackPipeline? = null
) : TypedSource(
    src = src,
    type = SourceType.THEOLIVE,
    headers = headers,
    latencyConfiguration = latencyConfiguration,
    playbackPipeline = playbackPipeline
) {
    /**
     * Set to the same constant for every instance, so it never tells two TheoLiveSource objects
     * apart, though it is still folded into equals and hashCode.
     */
    private val integration = SourceIntegration.THEOLIVE

    /**
     * A private no-argument form that passes an empty URL and leaves the other parameters at their
     * defaults.
     */
    private constructor() : this(src = "")

    fun copy(
        src: String = this.src,
        headers: Map<String, String>? = this.headers,
        latencyConfiguration: LatencyConfiguration? = this.latencyConfiguration,
        playbackPipeline: PlaybackPipeline? = this.playbackPipeline
    ): TheoLiveSource {
        return TheoLiveSource(
            src,
            headers,
            latencyConfiguration,
            playbackPipeline
        )
    }

    /**
     * Takes the full TypedSource parameter list but passes on only src, headers, latency
     * configuration and playback pipeline. The DRM, type, SSAI, live offset, HLS, DASH and CMCD
     * arguments are dropped, so the result still has SourceType.THEOLIVE.
     */
    override fun copy(
        src: String,
        drm: DRMConfiguration?,
        type: SourceType?,
        headers: Map<String, String>?,
        liveOffset: Double?,
        ssai: SsaiDescription?,
        hlsDateRange: Boolean?,
        timeServer: String?,
        lowLatency: Boolean?,
        latencyConfiguration: LatencyConfiguration?,
        hls: HlsPlaybackConfiguration?,
        dash: DashPlaybackConfiguration?,
        cmcdTransmissionMode: CMCDTransmissionMode,
        playbackPipeline: PlaybackPipeline?
    ): TheoLiveSource {
        // Resolves to the four-argument copy above, because these positional arguments match its
        // signature.
        return copy(
            src,
            headers,
            latencyConfiguration,
            playbackPipeline,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TheoLiveSource) return false
        // The parent comparison runs first, so fields held in TypedSource decide equality before
        // the integration check.
        if (!super.equals(other)) return false

        if (integration != other.integration) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the parent hash with the integration, so equal objects, which share both, hash
        // the same.
        return Objects.hash(
            super.hashCode(),
            integration
        )
    }

}
