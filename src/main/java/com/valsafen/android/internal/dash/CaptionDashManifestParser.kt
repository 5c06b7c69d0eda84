/*
 * Subclasses Media3's DashManifestParser so that the objects it builds get two adjustments, while
 * every other argument passes through to the base class unchanged. Accessibility descriptors for
 * CEA-608 and CEA-708 captions lose repeated ';'-separated fields before they reach adaptation
 * sets and formats. Dynamic manifests with no suggested presentation delay get one derived from
 * minBufferTime.
 */
package com.valsafen.android.internal.dash

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.dash.manifest.AdaptationSet
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.dash.manifest.Descriptor
import androidx.media3.exoplayer.dash.manifest.Period
import androidx.media3.exoplayer.dash.manifest.ProgramInformation
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.exoplayer.dash.manifest.ServiceDescriptionElement
import androidx.media3.exoplayer.dash.manifest.UtcTimingElement

class CaptionDashManifestParser internal constructor() : DashManifestParser() {

	/**
	 * Splits the value on ';' and keeps only the first occurrence of each field, in order. For
	 * example, "1=eng;2=fra;1=eng" becomes "1=eng;2=fra". A null value returns the descriptor as
	 * is.
	 */
	internal fun cleanDescriptorValue(descriptor: Descriptor): Descriptor {
		val split = descriptor.value?.split(';') ?: return descriptor
		val filtered = split.distinct()
		// If nothing was removed, the same instance is returned rather than a copy, so descriptors
		// without duplicates keep their identity.
		if (filtered.size == split.size) {
			return descriptor
		}
		return Descriptor(descriptor.schemeIdUri, filtered.joinToString(";"), descriptor.id)
	}

	/**
	 * Returns a new list in the same order, and descriptors of any other scheme are passed through
	 * unchanged.
	 */
	internal fun cleanDescriptors(descriptors: List<Descriptor>): List<Descriptor> {
		// Remove duplicate fields from the "value" string of CEA-608/708 accessibility descriptors.
		return descriptors.map { descriptor ->
			if (descriptor.schemeIdUri == "urn:scte:dash:cc:cea-608:2015"
					|| descriptor.schemeIdUri == "urn:scte:dash:cc:cea-708:2015") {
				cleanDescriptorValue(descriptor)
			} else {
				descriptor
			}
		}
	}

	/**
	 * Cleans the descriptors declared on the AdaptationSet element itself.
	 */
	public override fun buildAdaptationSet(
		id: Long,
		adaptationSetType: Int,
		representations: List<Representation>,
		accessibilityDescriptors: MutableList<Descriptor>,
		essentialProperties: MutableList<Descriptor>,
		supplementalProperties: MutableList<Descriptor>
	): AdaptationSet {
		return super.buildAdaptationSet(
			id,
			adaptationSetType,
			representations,
			cleanDescriptors(accessibilityDescriptors),
			essentialProperties,
			supplementalProperties
		)
	}

	/**
	 * Cleans the descriptors that end up on each Format, so captions declared at representation
	 * level are deduplicated as well.
	 */
	public override fun buildFormat(
		id: String?,
		containerMimeType: String?,
		width: Int,
		height: Int,
		frameRate: Float,
		audioChannels: Int,
		audioSamplingRate: Int,
		bitrate: Int,
		codecs: String?,
		roleDescriptors: MutableList<Descriptor>,
		accessibilityDescriptors: MutableList<Descriptor>,
		sampleMimeType: String?,
		language: String?,
		label: String?,
		essentialProperties: MutableList<Descriptor>,
		supplementalProperties: MutableList<Descriptor>
	): Format {
		return super.buildFormat(
			id,
			containerMimeType,
			width,
			height,
			frameRate,
			audioChannels,
			audioSamplingRate,
			bitrate,
			codecs,
			roleDescriptors,
			cleanDescriptors(accessibilityDescriptors),
			sampleMimeType,
			language,
			label,
			essentialProperties,
			supplementalProperties
		)
	}

	public override fun buildMediaPresentationDescription(
		availabilityStartTimeMs: Long,
		durationMs: Long,
		minBufferTimeMs: Long,
		dynamic: Boolean,
		minUpdateTimeMs: Long,
		timeShiftBufferDepthMs: Long,
		suggestedPresentationDelayMs: Long,
		publishTimeMs: Long,
		programInformation: ProgramInformation?,
		utcTiming: UtcTimingElement?,
		serviceDescriptionElement: ServiceDescriptionElement?,
		location: Uri?,
		periods: MutableList<Period>
	): DashManifest {

		// Derive a presentation delay for dynamic manifests that do not specify one.
		@Suppress("NAME_SHADOWING")
		val suggestedPresentationDelayMs =
			if (dynamic && suggestedPresentationDelayMs == C.TIME_UNSET && minBufferTimeMs != C.TIME_UNSET) {
				// Uses one and a half times the minimum buffer time, with integer division. For
				// example, 2000 ms gives 3000 ms, and 1001 ms gives 1501 ms.
				val presentationDelayMs = (minBufferTimeMs * 3) / 2
				if (timeShiftBufferDepthMs != C.TIME_UNSET) {
					// Caps the delay at the time-shift buffer depth. For example, a 3000 ms delay
					// with a 2500 ms depth becomes 2500 ms.
					presentationDelayMs.coerceAtMost(timeShiftBufferDepthMs)
				} else {
					presentationDelayMs
				}
			} else {
				// Static manifests, manifests with an explicit delay and manifests without
				// minBufferTime keep the parsed value.
				suggestedPresentationDelayMs
			}

		return super.buildMediaPresentationDescription(
			availabilityStartTimeMs,
			durationMs,
			minBufferTimeMs,
			dynamic,
			minUpdateTimeMs,
			timeShiftBufferDepthMs,
			suggestedPresentationDelayMs,
			publishTimeMs,
			programInformation,
			utcTiming,
			serviceDescriptionElement,
			location,
			periods
		)
	}

}
