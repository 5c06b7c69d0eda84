package com.valsafen.android.internal.trackselection

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.valsafen.android.api.abr.AbrStrategyConfiguration

/**
 * Media3's track selector that also hands the player's ABR strategy to its adaptive selection
 * factory, so new adaptive selections start from that strategy.
 */
class THEOTrackSelector(context: Context, private val factory: ExoAdaptiveTrackSelection.CachingFactory) :
    DefaultTrackSelector(context, factory) {

    override fun setParameters(parameters: TrackSelectionParameters) {
        SelectionParameters.abrStrategyOf(parameters)?.let { factory.abrStrategy = it }
        super.setParameters(parameters)
    }

    /**
     * A new source: its first chunk is chosen by the ABR strategy again. The strategy is kept, since parameters equal
     * to the last ones do not reach setParameters.
     */
    fun reset() {
        factory.reset()
    }

    object SelectionParameters {
        private var lastBuilt: TrackSelectionParameters? = null
        private var lastAbrStrategy: AbrStrategyConfiguration? = null

        /**
         * The ABR strategy set on the builder that built these exact parameters, if any.
         */
        fun abrStrategyOf(parameters: TrackSelectionParameters): AbrStrategyConfiguration? =
            synchronized(this) { if (parameters === lastBuilt) lastAbrStrategy else null }

        /**
         * Starts from the given parameters; the ABR strategy rides along with the built ones.
         */
        class Builder(initialValues: TrackSelectionParameters) {
            private val builder: DefaultTrackSelector.Parameters.Builder =
                (initialValues as? DefaultTrackSelector.Parameters)?.buildUpon()
                    ?: DefaultTrackSelector.Parameters.DEFAULT.buildUpon()
            private var abrStrategy: AbrStrategyConfiguration? = null

            fun setTunnelingEnabled(tunnelingEnabled: Boolean) = apply { builder.setTunnelingEnabled(tunnelingEnabled) }

            fun clearOverridesOfType(trackType: @C.TrackType Int) = apply { builder.clearOverridesOfType(trackType) }

            fun setTrackTypeDisabled(trackType: @C.TrackType Int, disabled: Boolean) =
                apply { builder.setTrackTypeDisabled(trackType, disabled) }

            fun setIgnoredTextSelectionFlags(flags: @C.SelectionFlags Int) = apply { builder.setIgnoredTextSelectionFlags(flags) }

            fun setMaxAudioBitrate(maxAudioBitrate: Int) = apply { builder.setMaxAudioBitrate(maxAudioBitrate) }

            fun setMaxVideoBitrate(maxVideoBitrate: Int) = apply { builder.setMaxVideoBitrate(maxVideoBitrate) }

            fun setOverrideForType(override: TrackSelectionOverride) = apply { builder.setOverrideForType(override) }

            fun addOverride(override: TrackSelectionOverride) = apply { builder.addOverride(override) }

            fun setPreferredAudioLanguages(vararg languages: String) = apply { builder.setPreferredAudioLanguages(*languages) }

            fun setPreferredTextLanguages(vararg languages: String) = apply { builder.setPreferredTextLanguages(*languages) }

            fun setAbrStrategy(abrStrategy: AbrStrategyConfiguration?) = apply { this.abrStrategy = abrStrategy }

            fun build(): DefaultTrackSelector.Parameters {
                val parameters = builder.build()
                synchronized(SelectionParameters) {
                    lastBuilt = parameters
                    lastAbrStrategy = abrStrategy
                }
                return parameters
            }
        }
    }
}
