/*
 * Forwards every call to the wrapped factory and keeps no state of its own. Only createExtractor
 * changes the result, depending on whether the created extractor reports itself as reusable.
 */
package com.valsafen.android.internal.hls

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.hls.HlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.text.SubtitleParser

/**
 * A wrapper around the Media3 [HlsExtractorFactory] that wraps reusable [HlsMediaChunkExtractor]
 * instances in a [SignalingChunkExtractor].
 */
@OptIn(UnstableApi::class)
internal class HlsExtractorFactoryWrapper(private val factory: HlsExtractorFactory) : HlsExtractorFactory {
	/**
	 * Returns this wrapper rather than the inner factory, so chained configuration calls stay on
	 * the wrapper.
	 */
	override fun experimentalParseSubtitlesDuringExtraction(parseSubtitlesDuringExtraction: Boolean) = apply {
		factory.experimentalParseSubtitlesDuringExtraction(parseSubtitlesDuringExtraction)
	}

	override fun setSubtitleParserFactory(subtitleParserFactory: SubtitleParser.Factory) = apply {
		factory.setSubtitleParserFactory(subtitleParserFactory)
	}

	override fun createExtractor(
		uri: Uri,
		format: Format,
		muxedCaptionFormats: List<Format>?,
		timestampAdjuster: TimestampAdjuster,
		responseHeaders: Map<String, List<String>>,
		sniffingExtractorInput: ExtractorInput,
		playerId: PlayerId
	): HlsMediaChunkExtractor {
		val extractor = factory.createExtractor(uri, format, muxedCaptionFormats, timestampAdjuster, responseHeaders, sniffingExtractorInput, playerId)
		return if (extractor.isReusable) {
			// Reusable extractors are wrapped in a signaling extractor.
			SignalingChunkExtractor(extractor)
		} else {
			// Non-reusable extractors are returned exactly as the wrapped factory created them.
			extractor
		}
	}

	/**
	 * Passed through unchanged, so text output formats match the wrapped factory's.
	 */
	override fun getOutputTextFormat(sourceFormat: Format): Format {
		return factory.getOutputTextFormat(sourceFormat)
	}
}
