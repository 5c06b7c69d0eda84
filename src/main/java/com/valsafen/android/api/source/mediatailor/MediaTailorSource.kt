/*
 * Describes a playback source served through MediaTailor. It passes every common setting to
 * TypedSource and adds a map of ad query parameters, which two property names expose as wrappers
 * of the same map. Instances come from the constructor, from Builder, or from copy. The base-typed
 * copy override routes into the MediaTailor copy so the ad parameters survive. Equality and
 * hashing extend the base class with the integration tag and the ad parameters.
 */
package com.valsafen.android.api.source.mediatailor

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
import java.util.Collections
import java.util.Objects

/**
 * A source that is integrated with MediaTailor.
 */
class MediaTailorSource(
    src: String,
    drm: DRMConfiguration? = null,
    type: SourceType? = null,
    headers: Map<String, String>? = null,
    liveOffset: Double? = null,
    ssai: SsaiDescription? = null,
    hlsDateRange: Boolean? = null,
    timeServer: String? = null,
    lowLatency: Boolean? = null,
    latencyConfiguration: LatencyConfiguration? = null,
    hls: HlsPlaybackConfiguration? = null,
    dash: DashPlaybackConfiguration? = null,
    cmcdTransmissionMode: CMCDTransmissionMode = CMCDTransmissionMode.DISABLED,
    playbackPipeline: PlaybackPipeline? = null,
    /**
     * Ad query parameters.
     */
    adParams: Map<String, String>? = null
) : TypedSource(src, drm, type, headers, liveOffset, ssai, hlsDateRange, timeServer, lowLatency, latencyConfiguration, hls, dash, cmcdTransmissionMode = cmcdTransmissionMode, playbackPipeline = playbackPipeline) {
    /**
     * Set to MEDIATAILOR for every instance, and compared in equals and hashCode.
     */
    private val integration: SourceIntegration = SourceIntegration.MEDIATAILOR
    /**
     * Collections.unmodifiableMap gives a read-only view, so later changes to the caller's map
     * still show through here.
     */
    val adParams: Map<String, String>? = adParams?.let { Collections.unmodifiableMap(it) }
    /**
     * Wraps the same constructor map as adParams, so both properties hold equal contents.
     */
    val adsParams: Map<String, String>?

    init {
        adsParams = adParams?.let { Collections.unmodifiableMap(it) }
    }

    /**
     * Private no-argument constructor that delegates to the primary one, leaving every other
     * parameter at its default.
     */
    private constructor() : this("")

    /**
     * Overrides the base copy, which has no ad-parameter argument.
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
        playbackPipeline: PlaybackPipeline?,
    ): TypedSource {
        // Forwards to the MediaTailor copy below and adds this instance's adsParams, so a copy
        // made through the base type is still a MediaTailorSource with the same ads.
        return copy(
            src, drm, type, headers, liveOffset, ssai, hlsDateRange, timeServer, lowLatency, latencyConfiguration, hls, dash, cmcdTransmissionMode, playbackPipeline, adsParams
        )
    }

    /**
     * Each default reads the current value. For example, copy(liveOffset = 10.0) returns a source
     * equal to this one except for liveOffset 10.0.
     */
    fun copy(
        src: String = this.src,
        drm: DRMConfiguration? = this.drm,
        type: SourceType? = this.type,
        headers: Map<String, String>? = this.headers,
        liveOffset: Double? = this.liveOffset,
        ssai: SsaiDescription? = this.ssai,
        hlsDateRange: Boolean? = this.isHlsDateRange,
        timeServer: String? = this.timeServer,
        lowLatency: Boolean? = this.isLowLatency,
        latencyConfiguration: LatencyConfiguration? = this.latencyConfiguration,
        hls: HlsPlaybackConfiguration? = this.hls,
        dash: DashPlaybackConfiguration? = this.dash,
        cmcdTransmissionMode: CMCDTransmissionMode = this.cmcdTransmissionMode,
        playbackPipeline: PlaybackPipeline? = this.playbackPipeline,
        adsParams: Map<String, String>? = this.adsParams
    ): MediaTailorSource {
        // The last positional argument fills the constructor's adParams, which wraps it again for
        // both properties.
        return MediaTailorSource(
            src, drm, type, headers, liveOffset, ssai, hlsDateRange, timeServer, lowLatency, latencyConfiguration, hls, dash, cmcdTransmissionMode, playbackPipeline, adsParams
        )
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is MediaTailorSource) return false
        // The base fields must match before the MediaTailor fields are checked.
        if (!super.equals(o)) return false
        return integration == o.integration && adsParams == o.adsParams
    }

    override fun hashCode(): Int {
        // Mixes the same fields that equals compares, so equal sources get equal hashes.
        return Objects.hash(super.hashCode(), integration, adsParams)
    }

    /**
     * A MediaTailorSource builder
     */
    class Builder(src: String) : TypedSource.Builder(src) {
        /**
         * Stays null unless a setter runs, and then both properties of the built source are null.
         */
        private var adsParams: Map<String, String>? = null

        /**
         * Passes the fields inherited from TypedSource.Builder in the constructor's order, then
         * adsParams.
         */
        override fun build(): MediaTailorSource {
            return MediaTailorSource(
                src, drm, type, headers, liveOffset, ssai, hlsDateRange, timeServer, lowLatency, latencyConfiguration, hls, dash, cmcdTransmissionMode, playbackPipeline, adsParams
            )
        }

        /**
         * Writes the same field as adsParams(), so the last call wins. For example, adParams(a)
         * then adsParams(b) builds with b.
         */
        fun adParams(adParams: Map<String, String>): Builder {
            adsParams = adParams
            return this
        }

        /**
         * Stores the map reference as given, so changes made to it before build() still apply.
         */
        fun adsParams(adsParams: Map<String, String>): Builder {
            this.adsParams = adsParams
            return this
        }
    }
}
