/*
 * Fans the player's period calls out to an array of sample streams and merges their answers.
 * selectTracks rebuilds that array from the player's selections in a fixed order: it releases
 * streams, clears embedded slots, updates retained streams, creates new ones, then attaches
 * embedded streams. Every other method iterates whatever array the last selectTracks stored, so
 * calls made before it see an empty array. Preparation finishes at once because the track groups
 * come from a model built in the init block. reevaluateBuffer also triggers adaptive bitrate
 * switching on the streams at a fixed elapsed-time interval.
 */
package com.valsafen.android.internal.hesp3

import android.os.SystemClock

import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.LoadingInfo
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.SampleStream
import androidx.media3.exoplayer.source.SequenceableLoader
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader

import com.valsafen.android.api.source.TypedSource

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class HespMediaPeriod(
    private val presentation: HespPresentation,
    typedSource: TypedSource,
    private val loader: Loader,
    private val allocator: Allocator,
    private val dataSourceFactory: DataSource.Factory,
    private val drmSessionManager: DrmSessionManager,
    private val drmEventDispatcher: DrmSessionEventListener.EventDispatcher,
    private val loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    private val mediaSourceEventDispatcher: MediaSourceEventListener.EventDispatcher,
    private val clock: SynchronizedClock,
    private val latencyCalculator: LiveEdgeTracker,
    private val transferListener: TransferListener
) : MediaPeriod, SequenceableLoader.Callback<HespSampleStream> {

    private var callback: MediaPeriod.Callback? = null

    private val typedSource: TypedSource

    private val tracksModel: HespTrackGroups

    private var sampleStreams: Array<HespSampleStream> = emptyArray()

    /**
     * Elapsed-realtime timestamp of the last ABR trigger; init sets it to zero, so the first
     * comparison measures from device boot.
     */
    private var lastAbrTime: Duration

    /**
     * Forwards a stream's request to the player; the callback is null before prepare and after
     * release, so requests made then are dropped.
     */
    override fun onContinueLoadingRequested(source: HespSampleStream) {
        callback?.onContinueLoadingRequested(this)
    }

    override fun continueLoading(loadingInfo: LoadingInfo): Boolean {
        // Every stream is asked to continue loading, even after one already made progress.
        return sampleStreams.fold(false) { acc, sampleStream -> sampleStream.continueLoading(loadingInfo) || acc }
    }

    override fun discardBuffer(positionUs: Long, toKeyframe: Boolean) {
        sampleStreams.forEach { sampleStream -> sampleStream.discardBuffer(positionUs, toKeyframe) }
    }

    override fun getAdjustedSeekPositionUs(positionUs: Long, seekParameters: SeekParameters): Long {
        // Only the first stream whose primary track type is video may adjust the seek; with no
        // such stream the requested position is returned unchanged.
        return sampleStreams.find { sampleStream -> sampleStream.primaryTrackType == C.TRACK_TYPE_VIDEO }
            ?.getAdjustedSeekPositionUs(positionUs, seekParameters) ?: positionUs
    }

    override fun getBufferedPositionUs(): Long {
        // Playback can only reach the least-buffered stream, so streams buffered to 4_000_000 and
        // 2_500_000 give 2_500_000; with no streams the period reports end of source.
        return sampleStreams.minOfOrNull { sampleStream -> sampleStream.bufferedPositionUs } ?: C.TIME_END_OF_SOURCE
    }

    override fun getNextLoadPositionUs(): Long {
        // Uses the same minimum rule as the buffered position, so the stream that lags furthest
        // decides where loading resumes.
        return sampleStreams.minOfOrNull { sampleStream -> sampleStream.nextLoadPositionUs } ?: C.TIME_END_OF_SOURCE
    }

    override fun getTrackGroups(): TrackGroupArray {
        return tracksModel.trackGroups
    }

    override fun isLoading(): Boolean {
        return sampleStreams.any { sampleStream -> sampleStream.isLoading }
    }

    override fun maybeThrowPrepareError() {
        // Only errors held by the shared loader surface here; stream-level errors are not checked.
        loader.maybeThrowError()
    }

    override fun prepare(callback: MediaPeriod.Callback, positionUs: Long) {
        this.callback = callback
        // The callback is stored before onPrepared runs synchronously, so stream requests made
        // during or after preparation can reach the player.
        callback.onPrepared(this);
    }

    override fun readDiscontinuity(): Long {
        // This period never reports a discontinuity.
        return C.TIME_UNSET
    }

    override fun reevaluateBuffer(positionUs: Long) {
        sampleStreams.forEach { sampleStream -> sampleStream.reevaluateBuffer(positionUs) }
        // Elapsed time since boot keeps counting through deep sleep, so the interval check is not
        // affected by wall-clock changes.
        val time = SystemClock.elapsedRealtimeNanos().toDuration(DurationUnit.NANOSECONDS)
        // Every call re-evaluates the buffers, but ABR runs only when more than the interval has
        // passed since the last trigger.
        if (time - lastAbrTime > AbrConstants.ABR_INTERVAL) {
            lastAbrTime = time
            sampleStreams.forEach { sampleStream -> sampleStream.triggerAbr() }
        }
    }

    /**
     * Clearing the callback stops later continue-loading requests; the stream array itself is left
     * as it is.
     */
    fun release() {
        sampleStreams.forEach { sampleStream -> sampleStream.release() }
        callback = null
    }

    override fun seekToUs(positionUs: Long): Long {
        // Every stream seeks to the same position, and that position is returned unadjusted.
        sampleStreams.forEach { sampleStream -> sampleStream.seekToUs(positionUs) }
        return positionUs
    }

    override fun selectTracks(
        selections: Array<ExoTrackSelection?>,
        mayRetainStreamFlags: BooleanArray,
        streams: Array<SampleStream?>,
        streamResetFlags: BooleanArray,
        positionUs: Long
    ): Long {
        val newSampleStreams = mutableListOf<HespSampleStream>()

        // Release old streams
        for (i in selections.indices) {
            // A slot is freed when its track is deselected or the player forbids keeping it; a
            // non-HespSampleStream in the slot is only nulled, not released.
            if ((selections[i] == null || !mayRetainStreamFlags[i]) && streams[i] != null) {
                (streams[i] as? HespSampleStream)?.release()
                streams[i] = null
            }
        }

        // Clear the streams of selected embedded track groups.
        for (i in selections.indices) {
            val selection = selections[i]
            if (selection == null) {
                continue
            }

            val parentTrackGroup = tracksModel.getParentOfEmbeddedTrackGroup(selection.trackGroup)
            // A parent stream released above takes its embedded streams with it.
            if (parentTrackGroup != null && selections.indices.none { j ->
                    selections[j]?.trackGroup == parentTrackGroup && streams[j] != null
                }) {
                streams[i] = null
            }
        }

        // Update sample streams that are retained.
        for (i in selections.indices) {
            val stream = streams[i]
            val selection = selections[i]
            if (selection != null && stream != null && stream is HespSampleStream) {
                stream.updateTrackSelection(selection)
                newSampleStreams.add(stream)
            }
        }

        // Create new sample streams
        for (i in selections.indices) {
            val selection = selections[i]
            // Embedded groups are skipped here because they are served by a parent stream in the
            // next pass; each fresh stream is marked for reset.
            if (selection != null && streams[i] == null && !tracksModel.isEmbeddedTrackGroup(selection.trackGroup)) {
                val representationId = selection.trackGroup.type
                val sampleStream = HespSampleStream(
                    representationId, positionUs, this, selection, latencyCalculator, clock,
                    dataSourceFactory, transferListener, loadErrorHandlingPolicy, mediaSourceEventDispatcher, allocator,
                    drmSessionManager, drmEventDispatcher, tracksModel.getEmbeddedCaptions(selection.trackGroup),
                    tracksModel.getEmbeddedTimecodes(selection.trackGroup), tracksModel
                )
                newSampleStreams.add(sampleStream)
                streams[i] = sampleStream
                streamResetFlags[i] = true
            }
        }

        // Create embedded sample streams from their parent sample streams
        for (i in selections.indices) {
            val selection = selections[i]
            if (selection != null && streams[i] == null && tracksModel.isEmbeddedTrackGroup(selection.trackGroup)) {
                val parentTrackGroup = tracksModel.getParentOfEmbeddedTrackGroup(selection.trackGroup)
                // The parent is found by comparing track groups among the current selections; if
                // the parent is not selected, the embedded slot stays null.
                val parentTrackIndex = selections.indexOfFirst { trackSelection ->
                    trackSelection != null && trackSelection.trackGroup == parentTrackGroup
                }
                if (parentTrackIndex >= 0) {
                    val parentSampleStream = streams[parentTrackIndex] as HespSampleStream
                    streams[i] = parentSampleStream.getEmbeddedSampleStream(selection.trackGroup)
                    streamResetFlags[i] = true
                }
            }
        }

        // Only streams collected in the retain and create passes go into the new array; streams
        // attached in the embedded pass are not added.
        sampleStreams = newSampleStreams.toTypedArray()
        return positionUs
    }

    init {
        this.typedSource = typedSource
        // Only a Double value sets the cap; a missing key, a null hesp or customConfiguration, or
        // an Int such as 3000000 all fail the cast and give an unlimited bitrate.
        val maxBitrate = typedSource.hesp?.customConfiguration?.get("maxBitrate") as? Double ?: Double.POSITIVE_INFINITY
        tracksModel = HespTrackGroups(presentation, maxBitrate);
        lastAbrTime = Duration.ZERO
    }
}
