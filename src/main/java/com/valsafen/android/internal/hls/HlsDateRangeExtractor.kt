/*
 * Turns the EXT-X-DATERANGE tags of an HLS media playlist into cues on one hidden metadata text
 * track, which is created on the first valid tag. Each extract call rescans all tags. A new ID
 * creates a cue, and an ID already in the track updates that cue, so repeated playlist reloads can
 * be fed in. Cue times are seconds from the window start, shifted by offsetMs. END-ON-NEXT cues
 * without an end date are closed at the start of the next later cue of the same CLASS, or kept
 * pending per class until such a cue arrives. reset removes the track and clears all pending
 * state.
 */
package com.valsafen.android.internal.hls

import androidx.media3.common.util.Util
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.ParserException
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.cue.DateRangeCueImpl
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.uid.UidGenerator
import com.valsafen.android.internal.subtitle2.TextTrackCueUpdater
import com.valsafen.android.internal.texttrack2.TextTrackListImpl
import java.util.Date
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

/**
 * Extracts date range cues from HLS tags and updates them in the date range track.
 */
internal class HlsDateRangeExtractor(
	private val textTrackList: TextTrackListImpl,
	private val textTrackCueUpdater: TextTrackCueUpdater
) {

	/**
	 * Stays null until the first valid tag is parsed, and goes back to null after reset.
	 */
	var track: TextTrackImpl? = null
		private set

	/**
	 * Backs the track adapter's mode. It is set to HIDDEN again whenever a new track is created.
	 */
	private var mode = TextTrackMode.HIDDEN

	/**
	 * Maps a CLASS to its one open END-ON-NEXT cue that is waiting for a later cue of the same
	 * class.
	 */
	private val pendingEndOnNextCues = LinkedHashMap<String, DateRangeCueImpl>()

	/**
	 * The end comes from END-DATE, else from START-DATE plus DURATION, else it is open (infinite).
	 * For example, a start 5 s after the window start with offsetMs 1000 gives 6.0, and a DURATION
	 * of 30 gives an end of 36.0.
	 */
	private fun toSecondsRange(startDate: Date, endDate: Date?, duration: Double?, offsetMs: Long, windowStartMs: Long): Pair<Double, Double> {
		val startDateMs = startDate.time
		val endDateMs = if (endDate != null) {
			endDate.time
		} else if (duration != null) {
			startDateMs + duration.seconds.inWholeMilliseconds
		} else {
			C.TIME_UNSET
		}
		val relativeStartMs = startDateMs - windowStartMs + offsetMs
		val startTime = relativeStartMs.milliseconds.toDouble(DurationUnit.SECONDS)
		val endTime = if (endDateMs != C.TIME_UNSET) {
			val relativeEndMs = endDateMs - windowStartMs + offsetMs
			relativeEndMs.milliseconds.toDouble(DurationUnit.SECONDS)
		} else {
			Double.POSITIVE_INFINITY
		}
		return startTime to endTime
	}

	fun extract(window: Timeline.Window, offsetMs: Long) {
		// Windows whose manifest is not HLS are ignored.
		val manifest = window.manifest as? HlsManifest ?: return
		extract(manifest.mediaPlaylist, offsetMs, window.windowStartTimeMs)
	}

	/**
	 * Each cue gets a fresh uid. applyEndOnNext runs on the finished cue, so the cue can close a
	 * pending cue of its class or become pending itself.
	 */
	private fun createCue(cueData: DateRangeData, offsetMs: Long, windowStartMs: Long): DateRangeCueImpl {
		val (startTime, endTime) = toSecondsRange(cueData.startDate, cueData.endDate, cueData.duration, offsetMs, windowStartMs)
		val uid = UidGenerator.nextCueUid()
		return DateRangeCueImpl(
			cueData.id,
			uid,
			startTime,
			endTime,
			cueData.attributeClass,
			cueData.startDate,
			cueData.endDate,
			cueData.duration,
			cueData.plannedDuration,
			cueData.endOnNext,
			cueData.scte35Cmd,
			cueData.scte35Out,
			cueData.scte35In,
			cueData.customAttributes
		).apply {
			applyEndOnNext(this, offsetMs, windowStartMs)
		}
	}

	fun extract(mediaPlaylist: HlsMediaPlaylist, offsetMs: Long, windowStartMs: Long) {
		for (tag in mediaPlaylist.tags) {
			if (!tag.startsWith("#EXT-X-DATERANGE:")) {
				continue
			}
			// A tag that cannot be parsed is logged at debug level when the tag is enabled, then
			// skipped, so the remaining tags are still processed. This covers a missing ID or
			// START-DATE, a bad date and bad hex.
			val cueData = try {
				parseDateRangeTag(tag.removePrefix("#EXT-X-DATERANGE:"))
			} catch (e: Exception) {
				if (LoggerImpl.isTagEnabled("THEO_Media3")) {
					val message = "Skipping invalid #EXT-X-DATERANGE tag: $e"
					Log.d("THEO_Media3", message)
					LoggerImpl.dispatchLog(Log.DEBUG, "THEO_Media3", message)
				}
				continue
			}
			// Matches cues by ID within the current track, and the cast expects every cue in it to
			// be a DateRangeCueImpl.
			val existingCue = track?.cues?.getCueById(cueData.id) as DateRangeCueImpl?
			if (existingCue != null) {
				updateCue(existingCue, cueData, offsetMs, windowStartMs)
			} else {
				val cue = createCue(cueData, offsetMs, windowStartMs)
				ensureTrack().addCue(cue)
			}
		}
	}

	/**
	 * Creates the track only once. It is registered with both the track list and the cue updater,
	 * and reset undoes both.
	 */
	private fun ensureTrack(): TextTrackImpl {
		track?.let { return it }
		mode = TextTrackMode.HIDDEN
		return TextTrackImpl(
			id = null,
			uid = 0,
			label = null,
			language = null,
			kind = TextTrackKind.METADATA.type,
			inBandMetadataTrackDispatchType = null,
			readyState = TextTrackReadyState.LOADED,
			type = TextTrackType.DATERANGE,
			source = null,
			isForced = false,
			adapter = object : TextTrackImpl.Adapter {
				// Reads and writes the extractor's field, so the mode chosen by users persists for
				// as long as this track exists.
				override var mode: TextTrackMode
					get() = this@HlsDateRangeExtractor.mode
					set(value) { this@HlsDateRangeExtractor.mode = value }
			},
		).also {
			track = it
			textTrackList.addTrack(it)
			textTrackCueUpdater.addTrack(it)
		}
	}

	@Throws(ParserException::class)
	private fun parseDateRangeTag(tag: String): DateRangeData {
		var id: String? = null
		var attributeClass: String? = null
		var startDate: Date? = null
		var endDate: Date? = null
		var duration: Double? = null
		var plannedDuration: Double? = null
		var endOnNext = false
		var scte35Cmd: ByteArray? = null
		var scte35Out: ByteArray? = null
		var scte35In: ByteArray? = null
		val customAttributes = mutableMapOf<String, Any>()

		for (result in ATTRIBUTE_REGEX.findAll(tag)) {
			// groupValues holds the whole match, the name, the unquoted value and the quoted
			// value. A group that did not match is an empty string, and a repeated attribute
			// overwrites the earlier one.
			val (_, name, valueStr, quotedStr) = result.groupValues
			when (name) {
				"ID" -> id = quotedStr
				"CLASS" -> attributeClass = quotedStr
				"START-DATE" -> startDate = Date(Util.parseXsDateTime(quotedStr))
				"END-DATE" -> endDate = Date(Util.parseXsDateTime(quotedStr))
				"DURATION" -> duration = valueStr.toDoubleOrNull()
				"PLANNED-DURATION" -> plannedDuration = valueStr.toDoubleOrNull()
				"END-ON-NEXT" -> endOnNext = valueStr == "YES"
				"SCTE35-OUT" -> scte35Out = decodeHex(valueStr)
				"SCTE35-IN" -> scte35In = decodeHex(valueStr)
				"SCTE35-CMD" -> scte35Cmd = decodeHex(valueStr)
				else -> if (name.startsWith("X-")) {
					customAttributes.put(name, parseAttributeValue(valueStr, quotedStr))
				}
			}
		}

		return DateRangeData(
			id ?: error("#EXT-X-DATERANGE must have ID attribute"),
			attributeClass,
			startDate ?: error("#EXT-X-DATERANGE must have START-DATE attribute"),
			endDate,
			duration,
			plannedDuration,
			endOnNext,
			scte35Cmd,
			scte35Out,
			scte35In,
			DateRangeCueImpl.CustomAttributesImpl(customAttributes)
		)
	}

	/**
	 * The start time never changes. A finite end time already on the cue is kept, and only an open
	 * or NaN end is replaced. END-DATE, DURATION and PLANNED-DURATION take the new values when
	 * present and otherwise keep the old ones.
	 */
	private fun updateCue(cue: DateRangeCueImpl, cueData: DateRangeData, offsetMs: Long, windowStartMs: Long) {
		val (_, newEndTime) = toSecondsRange(cueData.startDate, cueData.endDate, cueData.duration, offsetMs, windowStartMs)
		val endTime = cue.endTime.let {
			if (it.isInfinite() || it.isNaN()) {
				newEndTime
			} else {
				it
			}
		}
		val endDate = cueData.endDate ?: cue.endDate
		val duration = cueData.duration ?: cue.duration
		val plannedDuration = cueData.plannedDuration ?: cue.plannedDuration
		cue.update(
			endTime = endTime,
			endDate = endDate,
			duration = duration,
			plannedDuration = plannedDuration
		)
		// Runs again because an end date may have arrived or a later cue of the same class may now
		// exist.
		applyEndOnNext(cue, offsetMs, windowStartMs)
	}

	/**
	 * Recomputes only the end from the given date, keeping the cue's start and duration.
	 */
	private fun updateEndTime(cue: DateRangeCueImpl, endDate: Date, offsetMs: Long, windowStartMs: Long) {
		val (_, newEndTime) = toSecondsRange(cue.startDate, endDate, cue.duration, offsetMs, windowStartMs)
		cue.update(
			endTime = newEndTime,
			endDate = endDate,
		)
	}

	/**
	 * Cues without a CLASS never take part. For example, A with CLASS "ad" and END-ON-NEXT starts
	 * at 10:00 and becomes pending. When B of class "ad" starts at 10:05, A's end date is set to
	 * 10:05.
	 */
	private fun applyEndOnNext(cue: DateRangeCueImpl, offsetMs: Long, windowStartMs: Long) {
		val cueClass = cue.attributeClass ?: return
		var pendingEndOnNextCue = pendingEndOnNextCues[cueClass]

		if (pendingEndOnNextCue != null) {
			// Drops a pending entry that no longer needs closing, because its flag is off or it
			// already has an end date.
			if (!pendingEndOnNextCue.isEndOnNext || pendingEndOnNextCue.endDate != null) {
				pendingEndOnNextCues.remove(cueClass)
				pendingEndOnNextCue = null
			} else if (pendingEndOnNextCue.id != cue.id && pendingEndOnNextCue.startDate < cue.startDate) {
				updateEndTime(pendingEndOnNextCue, cue.startDate, offsetMs, windowStartMs)
				pendingEndOnNextCues.remove(cueClass)
				pendingEndOnNextCue = null
			}
		}

		// The last condition stops the cue that is still pending for this class from searching for
		// a successor of itself.
		if (cue.isEndOnNext && cue.endDate == null && cue.id != pendingEndOnNextCue?.id) {
			// Takes the first match in list order, which need not be the earliest later start.
			val nextCue = track?.cues
				?.asList()
				?.firstOrNull {
					it as DateRangeCueImpl
					it.attributeClass == cueClass && it.id != cue.id && it.startDate > cue.startDate
				} as DateRangeCueImpl?
			if (nextCue == null) {
				// Keeps the cue already pending for this class, if any.
				if (pendingEndOnNextCue == null) {
					pendingEndOnNextCues.put(cueClass, cue)
				}
			} else {
				// An existing later cue closes this cue right away, without going through the
				// pending map.
				updateEndTime(cue, nextCue.startDate, offsetMs, windowStartMs)
			}
		}
	}

	/**
	 * After this, the next extract call builds and registers a new track through ensureTrack.
	 */
	fun reset() {
		pendingEndOnNextCues.clear()
		track?.let {
			textTrackList.removeTrack(it)
			textTrackCueUpdater.removeTrack(it)
			it.cues.clear()
			it.activeCues.clear()
		}
		track = null
	}


}
