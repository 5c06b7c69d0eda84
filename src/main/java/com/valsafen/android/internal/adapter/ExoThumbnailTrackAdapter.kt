/*
 * Exposes a DASH image adaptation set as a metadata text track of thumbnail cues. Construction
 * builds a TextTrackImpl that uses this object as its adapter, then sets the mode to SHOWING,
 * which installs a player track selection override covering the whole group. Each timeline update
 * with a DashManifest launches a coroutine that cancels and waits for the previous one, builds
 * cues on Dispatchers.Default by walking periods and segments, and adds them to the track. Tiled
 * images become one cue per tile, and uncaught exceptions in these coroutines set the track's
 * ready state to ERROR.
 */
package com.valsafen.android.internal.adapter

import kotlinx.coroutines.Dispatchers
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.Descriptor
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.cue.BaseCue
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.uid.UidGenerator
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import kotlin.time.Duration
import kotlin.time.Duration.Companion.microseconds
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@UnstableApi
internal class ExoThumbnailTrackAdapter(
    private val player: Media3ContentPlayer,
    trackGroup: Tracks.Group,
) : TextTrackImpl.Adapter {
    /**
     * Receives exceptions that escape coroutines launched in scope. Logging happens only when the
     * tag is enabled, but the track is marked ERROR in every case.
     */
    private class ExceptionHandler(
        key: CoroutineExceptionHandler.Key,
        val adapter: ExoThumbnailTrackAdapter
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (LoggerImpl.isTagEnabled("THEO_Media3")) {
                val message = "Error while parsing thumbnails: $exception"
                Log.e("THEO_Media3", message, exception)
                LoggerImpl.dispatchLog(Log.ERROR, "THEO_Media3", message)
            }
            adapter.track.readyState = TextTrackReadyState.ERROR
        }

    }

    val exceptionHandler: CoroutineExceptionHandler = ExceptionHandler(CoroutineExceptionHandler, this)
    /**
     * SupervisorJob keeps one failed job from cancelling the scope, so later timeline updates can
     * still launch.
     */
    val scope: CoroutineScope =
        CoroutineScope(Dispatchers.Main + SupervisorJob() + exceptionHandler)
    /**
     * Holds the most recent cue-building job, which handleTimeLineUpdate cancels and joins before
     * starting the next.
     */
    var updateJob: Job? = null
    val mediaTrackGroup = trackGroup.mediaTrackGroup

    /**
     * Id and language come from the first format of the group, and the track starts in the LOADED
     * state.
     */
    val track = run {
        val format = mediaTrackGroup.getFormat(0)
        TextTrackImpl(
            format.id,
            UidGenerator.nextTrackUid(),
            "thumbnails",
            format.language,
            TextTrackKind.METADATA.type,
            "",
            TextTrackReadyState.LOADED,
            TextTrackType.NONE,
            null,
            false,
            this
        )
    }

    /**
     * A real change reapplies the player's selection override and notifies the track, while
     * assigning the current value does nothing.
     */
    override var mode: TextTrackMode by Delegates.observable(TextTrackMode.DISABLED) { _, old, new ->
        if (old != new) {
            updateThumbnailSelection()
            track.change()
        }
    }

    init {
        // Because the mode starts as DISABLED, this assignment fires the observer, so the override
        // is installed during construction.
        mode = TextTrackMode.SHOWING
    }

    /**
     * Uses the first descriptor with either tile scheme, compared case-insensitively, whose whole
     * value matches columns x rows, so "10x20" gives (10, 20). A matching scheme with any other
     * value is passed over.
     */
    fun parseTileLayout(descriptors: List<Descriptor>): Pair<Int, Int> {
        // Falls back to a single tile when no descriptor describes a tile layout.
        return descriptors.firstNotNullOfOrNull { descriptor ->
            if (descriptor.schemeIdUri.equals(
                    "http://dashif.org/guidelines/thumbnail_tile",
                    ignoreCase = true
                ) || descriptor.schemeIdUri.equals("http://dashif.org/thumbnail_tile", ignoreCase = true)
            ) {
                THUMBNAIL_DIMENSION_REGEX.matchEntire(descriptor.value ?: "")?.destructured?.let { (columns, rows) ->
                    Pair(columns.toInt(), rows.toInt())
                }
            } else null
        } ?: (1 to 1)
    }

    private fun updateThumbnailSelection() {
        player.thumbnailSelectionOverride = (
            if (mode == TextTrackMode.SHOWING) {
                // SHOWING selects every track index in the group, and any other mode clears the
                // override with null.
                TrackSelectionOverride(mediaTrackGroup, (0 until mediaTrackGroup.length).toList())
            } else null
        )
    }

    /**
     * For each period, picks the adaptation set whose id equals the group id, else the first image
     * set, then its first representation. Periods lacking either, or a segment index, add nothing.
     */
    fun collectThumbnailCues(
        window: Timeline.Window,
        manifest: DashManifest,
        lastTileStartTime: Duration,
    ): List<BaseCue> {
        val cues = ArrayList<BaseCue>()
        for (i in 0 until manifest.periodCount) {
            val period = manifest.getPeriod(i)
            val adaptationSet =
                period.adaptationSets.firstOrNull { it.id.toString() == mediaTrackGroup.id }
                    ?: period.adaptationSets.firstOrNull { it.type == C.TRACK_TYPE_IMAGE }
                    ?: continue
            val representation = adaptationSet.representations.firstOrNull() ?: continue
            val segmentBase = representation.index ?: continue
            val baseUrl = representation.baseUrls.firstOrNull()?.url ?: ""
            val format = representation.format
            val (tileColumns, tileRows) = parseTileLayout(representation.essentialProperties)
            val periodStartTime = period.startMs.milliseconds
            val periodDurationMs = manifest.getPeriodDurationMs(i)
            // An unknown period duration leaves the period end unbounded, so segment ends are
            // never clipped.
            val periodEndTime = if (periodDurationMs == C.TIME_UNSET) {
                Duration.INFINITE
            } else {
                periodStartTime + periodDurationMs.milliseconds
            }
            val periodDurationUs = manifest.getPeriodDurationUs(i)
            // The segment numbers come from the index's available range for the given period and
            // window durations.
            val start = segmentBase.getFirstAvailableSegmentNum(periodDurationUs, window.durationUs)
            val end = start + segmentBase.getAvailableSegmentCount(periodDurationUs, window.durationUs)
            for (j in start until end) {
                val segmentStartTime =
                    periodStartTime + segmentBase.getTimeUs(j).microseconds
                val segmentDurationUs = segmentBase.getDurationUs(j, periodDurationUs)
                // An unknown segment duration ends this period's loop, so later segments of the
                // period add no cues.
                if (segmentDurationUs == C.TIME_UNSET) {
                    break
                }
                val segmentDuration = segmentDurationUs.microseconds
                // Segments running past the period end are clipped to it, and createThumbnailCues
                // then drops the tiles beyond that point.
                val segmentEndTime = minOf(
                    segmentStartTime + segmentDuration,
                    periodEndTime,
                )
                // Skips segments already covered. With a last tile starting at 30 s, a 20 to 28 s
                // segment is skipped and a 28 to 38 s segment is kept.
                if (segmentEndTime < lastTileStartTime) {
                    continue
                }
                val tileURL = segmentBase.getSegmentUrl(j).resolveUriString(baseUrl)
                cues += createThumbnailCues(
                    segmentStartTime.toDouble(DurationUnit.SECONDS),
                    segmentEndTime.toDouble(DurationUnit.SECONDS),
                    tileURL,
                    format.width,
                    format.height,
                    tileColumns,
                    tileRows,
                    segmentDuration.toDouble(DurationUnit.SECONDS),
                )
            }
        }
        return cues
    }

    /**
     * Splits a segment's duration evenly over its tiles in row-major order. A 2x2 grid on a
     * 1000x600 image lasting 8 s from 100 s gives 500x300 tiles of 2 s each.
     */
    fun createThumbnailCues(
        startTime: Double,
        endTime: Double,
        tileURL: String,
        width: Int,
        height: Int,
        tileColumns: Int,
        tileRows: Int,
        duration: Double,
    ): List<BaseCue> {
        val numTiles = tileColumns * tileRows
        val tileWidth = width.toDouble() / tileColumns
        val tileHeight = height.toDouble() / tileRows
        val tileWidthRounded = tileWidth.roundToInt()
        val tileHeightRounded = tileHeight.roundToInt()
        val tileDuration = duration / numTiles
        // A single tile yields one cue for the whole image URL with no fragment, ending at
        // startTime plus duration rather than endTime.
        if (numTiles == 1) {
            return listOf(
                BaseCue(
                    "",
                    startTime = startTime,
                    endTime = startTime + tileDuration,
                    content = JSONObject(mapOf("content" to tileURL)),
                )
            )
        }
        val cues = ArrayList<BaseCue>(numTiles)
        for (row in 0 until tileRows) {
            for (col in 0 until tileColumns) {
                // Starts at (row * columns + col) * tileDuration + startTime. Row 1, column 0 in
                // the example above starts at 100 + 2 * 2 = 104 s.
                val cueStartTime =
                    row.times(tileColumns).plus(col).times(tileDuration).plus(startTime)
                val cueEndTime = cueStartTime + tileDuration
                // Offsets are rounded per tile and sizes once. Row 1, column 0 of the example
                // gives #xywh=0,300,500,300.
                val tile =
                    "$tileURL#xywh=${(col * tileWidth).roundToInt()},${(row * tileHeight).roundToInt()},$tileWidthRounded,$tileHeightRounded"
                cues.add(
                    BaseCue(
                        "",
                        startTime = cueStartTime,
                        endTime = cueEndTime,
                        content = JSONObject(mapOf("content" to tile)),
                    )
                )
                // Stops once a tile reaches endTime. For an 8 s segment of four tiles clipped to 6
                // s, the third tile ends at 6 s and the fourth is dropped.
                if (cueEndTime >= endTime) {
                    return cues
                }
            }
        }
        return cues
    }

    fun destroy() {
        // Cancels the pending update, then the whole scope, so no further launches from this
        // adapter run.
        updateJob?.cancel()
        scope.cancel()
    }

    fun handleTimeLineUpdate(window: Timeline.Window) {
        // Non-DASH manifests and disabled tracks leave the cues unchanged.
        val manifest = window.manifest as? DashManifest ?: return
        if (track.mode == TextTrackMode.DISABLED) return
        val oldJob = updateJob
        oldJob?.cancel()
        updateJob = scope.launch {
            // Waiting for the cancelled job to finish before reading the cue list keeps two jobs
            // from adding cues at the same time.
            oldJob?.join()
            // New cue building starts from the last cue's start time, or from zero when the track
            // has no cues.
            val lastTileStartTime =
                track.cues.asList().lastOrNull()?.let { it.startTime.seconds } ?: Duration.ZERO
            // Cue building runs on the Dispatchers.Default context; addCues runs back in scope.
            val cues = withContext(Dispatchers.Default) {
                collectThumbnailCues(window, manifest, lastTileStartTime)
            }
            track.addCues(cues)
        }
    }

    fun removeCuesBefore(minimumEndTime: Double) {
        // Removal is launched in the same main-thread scope that adds cues.
        scope.launch {
            track.removeCuesBefore(minimumEndTime)
        }
    }
}

/**
 * The value of a DASH thumbnail tile descriptor: columns x rows, for example "10x20".
 */
private val THUMBNAIL_DIMENSION_REGEX = Regex("(\\d+)x(\\d+)")
