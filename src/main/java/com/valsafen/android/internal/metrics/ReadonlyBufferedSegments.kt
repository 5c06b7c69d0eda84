/*
 * Holds a pair of buffered audio and video segment counts, with data-class equality and a fixed
 * string form.
 */
package com.valsafen.android.internal.metrics

import com.valsafen.android.api.metrics.BufferedSegments

internal data class ReadonlyBufferedSegments(
	override val amountOfBufferedAudioSegments: Long,
	override val amountOfBufferedVideoSegments: Long
) : BufferedSegments {
	/**
	 * Prints, for example, BufferedSegments{amountOfBufferedAudioSegments=2,
	 * amountOfBufferedVideoSegments=3}.
	 */
	override fun toString(): String =
		"BufferedSegments{amountOfBufferedAudioSegments=" + amountOfBufferedAudioSegments +
			", amountOfBufferedVideoSegments=" + amountOfBufferedVideoSegments + "}"
}
