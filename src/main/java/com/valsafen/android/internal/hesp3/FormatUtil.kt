/*
 * Adds an `isVideo` check to media3 formats based on the sample MIME type.
 */
package com.valsafen.android.internal.hesp3

import androidx.media3.common.Format

private const val MAX_RETRIES = 6

val Format.isVideo: Boolean
	get() = sampleMimeType?.startsWith("video") ?: false
