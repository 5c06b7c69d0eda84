/*
 * Metadata entry that tags decoded metadata with a media period's uid.
 */
package com.valsafen.android.internal.metadata

import androidx.media3.common.Metadata

data class PeriodMetadata(val periodUid: Any) : Metadata.Entry
