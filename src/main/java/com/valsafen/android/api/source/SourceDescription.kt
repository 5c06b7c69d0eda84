package com.valsafen.android.api.source

/**
 * What the player is to play: one or more [TypedSource]s, tried in order, and the source's ABR
 * settings.
 */
data class SourceDescription(
    val sources: List<TypedSource>,
    val abr: SourceAbrConfiguration? = null,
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
