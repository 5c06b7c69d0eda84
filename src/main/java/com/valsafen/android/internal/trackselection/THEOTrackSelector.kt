package com.valsafen.android.internal.trackselection

import android.content.Context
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
     * Forgets the ABR strategy of the last source; the next parameters bring the new one.
     */
    fun reset() {
        factory.abrStrategy = null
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
        class Builder(initialValues: TrackSelectionParameters) : DefaultTrackSelector.Parameters.Builder() {
            private var abrStrategy: AbrStrategyConfiguration? = null

            init {
                set(initialValues)
            }

            fun setAbrStrategy(abrStrategy: AbrStrategyConfiguration?): Builder {
                this.abrStrategy = abrStrategy
                return this
            }

            override fun build(): DefaultTrackSelector.Parameters {
                val parameters = super.build()
                synchronized(SelectionParameters) {
                    lastBuilt = parameters
                    lastAbrStrategy = abrStrategy
                }
                return parameters
            }
        }
    }
}
