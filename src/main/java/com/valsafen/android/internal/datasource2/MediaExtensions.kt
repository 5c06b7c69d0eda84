/*
 * Small bridges between Media3 types and Kotlin lists, plus the mapping from SDK source types to
 * Media3 MIME types.
 */
package com.valsafen.android.internal.datasource2

import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import com.valsafen.android.api.source.SourceType

/**
 * Returns the first element of type R, or null when there is none.
 */
inline fun <reified R : Any> Iterable<*>.findIsInstance() : R? {
    return this.find { it is R }?.let { it as R }
}

/**
 * Both HLS variants map to the m3u8 type and DASH to MPD. MediaSourceFactory switches on these
 * strings.
 */
internal fun SourceType.getAsExoMimeType(): String {
    return when (this) {
        SourceType.HLS,
        SourceType.HLSX -> MimeTypes.APPLICATION_M3U8
        SourceType.DASH -> MimeTypes.APPLICATION_MPD
        else -> this.mimeType
    }
}

/**
 * A live list view: size and elements are read from the metadata on each access rather than
 * copied.
 */
internal fun Metadata.getEntries() : List<Metadata.Entry> {
    return object : AbstractList<Metadata.Entry>() {
        override val size: Int
            get() = length()
        override fun get(index: Int): Metadata.Entry {
            return this@getEntries.get(index)
        }
    }
}

/**
 * Same live-view approach for the formats of a track group.
 */
internal fun TrackGroup.getFormats() : List<Format> {
    return object : AbstractList<Format>() {
        override val size: Int
            get() = length
        override fun get(index: Int): Format {
            return getFormat(index)
        }
    }
}
