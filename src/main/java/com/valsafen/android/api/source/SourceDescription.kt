package com.valsafen.android.api.source

import com.valsafen.android.api.source.addescription.AdDescription

/**
 * What the player is to play: one or more [TypedSource]s, tried in order, the source's ABR
 * settings, the ads it schedules and the text tracks loaded beside it.
 */
data class SourceDescription(
    val sources: List<TypedSource>,
    val abr: SourceAbrConfiguration? = null,
    val ads: List<AdDescription> = emptyList(),
    val textTracks: List<TextTrackDescription> = emptyList(),
) {
    /**
     * Builds a [SourceDescription] from its typed sources.
     */
    class Builder(vararg sources: TypedSource) {
        private var sources: List<TypedSource> = sources.toList()
        private var abr: SourceAbrConfiguration? = null

        fun sources(vararg sources: TypedSource) = apply { this.sources = sources.toList() }
        fun abr(abr: SourceAbrConfiguration?) = apply { this.abr = abr }
        fun build(): SourceDescription = SourceDescription(sources, abr)
    }
}
