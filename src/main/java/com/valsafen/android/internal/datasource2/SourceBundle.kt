package com.valsafen.android.internal.datasource2

import android.os.Bundle
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

/**
 * Helper class to serialize and deserialize ValsaFen source information to a bundle.
 * Used to store additional information into an exoplayer media item.
 */
internal class SourceBundle(
    val typedSource: TypedSource,
    val textTracks: List<TextTrackDescription>
) {
    /**
     * Generate a bundle to temporarily store this in an exoplayer media item.
     */
    fun toBundle(): Bundle {
        // The keys "typedSource" and "textTracks" must match those read in fromBundle. Tracks are
        // stored as JSON strings in list order.
        val bundle = Bundle()
        bundle.putString("typedSource", ValsaFenSerializer.toJson(typedSource))
        bundle.putStringArrayList("textTracks", textTracks.mapTo(ArrayList()) { textTrack ->
            ValsaFenSerializer.toJson(textTrack)
        })
        return bundle
    }

    companion object {
        /**
         * Restore SourceBundle from a bundle.
         */
        fun fromBundle(bundle: Bundle): SourceBundle {
            // Throws IllegalStateException if either key is missing. An empty track list
            // round-trips as an empty list, not null.
            val typedSource = ValsaFenSerializer.fromJson(
                checkNotNull(bundle.getString("typedSource")),
                TypedSource::class.java
            )
            val textTracks = checkNotNull(bundle.getStringArrayList("textTracks"))
                .map { ValsaFenSerializer.fromJson(it, TextTrackDescription::class.java) }
            return SourceBundle(typedSource, textTracks)
        }
    }
}
