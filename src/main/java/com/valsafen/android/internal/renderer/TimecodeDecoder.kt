/*
 * Decodes a metadata buffer into a Metadata holding exactly one TimeCodeMetadataEntry, built by
 * TimeCode.decode from the buffer's data. TimecodeMetadataDecoderFactory uses it for
 * application/timecode samples.
 */
package com.valsafen.android.internal.renderer

import androidx.media3.common.Metadata
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.metadata.MetadataDecoder
import androidx.media3.extractor.metadata.MetadataInputBuffer
import com.valsafen.android.internal.metadata2.TimeCode
import com.valsafen.android.internal.metadata2.TimeCodeMetadataEntry

@UnstableApi
class TimecodeDecoder : MetadataDecoder {

    override fun decode(inputBuffer: MetadataInputBuffer): Metadata? {
        // A buffer whose data is null yields no metadata.
        val data = inputBuffer.data ?: return null
        return Metadata(TimeCodeMetadataEntry(TimeCode.decode(data)))
    }

}
