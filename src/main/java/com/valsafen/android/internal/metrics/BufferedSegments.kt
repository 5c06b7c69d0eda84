/*
 * Turns any BufferedSegments into a ReadonlyBufferedSegments by copying its audio and video
 * segment counts.
 */
package com.valsafen.android.internal.metrics

import com.valsafen.android.api.metrics.BufferedSegments

internal fun BufferedSegments.toReadonly(): ReadonlyBufferedSegments {
	return ReadonlyBufferedSegments(
		amountOfBufferedAudioSegments,
		amountOfBufferedVideoSegments
	)
}
