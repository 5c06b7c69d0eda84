/*
 * Carries a decoded TimeCode as a media3 metadata entry.
 */
package com.valsafen.android.internal.metadata2

import androidx.media3.common.Metadata

class TimeCodeMetadataEntry(val timeCode: TimeCode) : Metadata.Entry {
}
