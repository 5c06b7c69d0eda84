/*
 * Loads one selected quality of a stream as fragmented MP4 through a single Loader and parses it
 * with a FragmentedMp4Extractor into three sample queues: primary media, embedded captions and
 * emsg timecodes. Each quality starts with an initialization request. After that come continuation
 * requests, whose first segment index comes from emsg data and then goes up by one per load. The
 * player reads primary samples through `readData`, and the embedded tracks through
 * `getEmbeddedSampleStream`. Seeks and quality switches clear the init and index state, so the
 * next `continueLoading` starts over with an initialization request. A canceled load swaps in a
 * fresh extractor and asks for the next load.
 */
package com.valsafen.android.internal.hesp3

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.FormatHolder
import androidx.media3.exoplayer.LoadingInfo
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.SampleQueue
import androidx.media3.exoplayer.source.SampleStream
import androidx.media3.exoplayer.source.SequenceableLoader
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.text.SubtitleParser

import com.valsafen.android.internal.datasource2.DataSpecMetadata
import com.valsafen.android.internal.datasource2.getFormats
import com.valsafen.android.internal.hesp.TimestampsHandler

import java.io.IOException
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Acts as the SampleStream for the primary track, the SequenceableLoader that schedules its loads,
 * the TimestampsHandler for emsg timing and the callback for its own Loader.
 */
internal class HespSampleStream(
    val primaryTrackType: Int,
    startPositionUs: Long,
    private val callback: SequenceableLoader.Callback<HespSampleStream>,
    trackSelection: ExoTrackSelection,
    private val latencyCalculator: LiveEdgeTracker,
    private val clock: SynchronizedClock,
    private val dataSourceFactory: DataSource.Factory,
    private val transferListener: TransferListener,
    private val loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    private val mediaSourceEventDispatcher: MediaSourceEventListener.EventDispatcher,
    allocator: Allocator,
    drmSessionManager: DrmSessionManager,
    drmEventDispatcher: DrmSessionEventListener.EventDispatcher,
    private val embeddedCaptions: TrackGroup?,
    private val embeddedTimecodes: TrackGroup?,
    private val tracksModel: HespTrackGroups,
) : SampleStream, SequenceableLoader, TimestampsHandler, Loader.Callback<ExtractorLoadable> {

    /**
     * A single Loader allows one load at a time, and `continueLoading` refuses to start another
     * while it is busy.
     */
    private val loader = Loader("HespSampleStream")
    /**
     * Holds samples of the selected track; its largest queued timestamp drives
     * `getBufferedPositionUs`.
     */
    private val primarySampleQueue = SampleQueue.createWithDrm(allocator, drmSessionManager, drmEventDispatcher)
    private val embeddedCaptionsSampleQueue = SampleQueue.createWithDrm(allocator, drmSessionManager, drmEventDispatcher)
    private val embeddedTimecodesSampleQueue = SampleQueue.createWithDrm(allocator, drmSessionManager, drmEventDispatcher)

    /**
     * Starts at the start position and then follows each primary sample time written through
     * PositionTrackingOutput; seeks and canceled resets also set it.
     */
    private var nextLoadPosition: Long = startPositionUs

    /**
     * Time of the last buffer handed to the player, used as the playback position for ABR.
     */
    private var currentPositionUs: Long = 0
    /**
     * Set only when a seek cancels an in-flight load; while set, `readData` delivers nothing, and
     * `onLoadCanceled` applies and clears it.
     */
    private var pendingResetPositionUs: Long = C.TIME_UNSET
    /**
     * False means the next load must be the initialization request; it is set true as soon as that
     * loadable is built, not when it finishes.
     */
    private var hasInitializer: Boolean = false
    /**
     * Next continuation segment to request; null means it must be taken from the emsg init data.
     */
    private var hspcIndex: SegmentIndex? = null

    /**
     * Receives emsg data from the extractor and writes timecodes into their queue; its
     * `emsgInitData` supplies the first continuation index.
     */
    private val emsgOutput = EmsgTrackOutput(this, sampleQueue = embeddedTimecodesSampleQueue)
    /**
     * No subtitle parsing, no flags, caption formats from the embedded captions group (empty if
     * none), and emsgOutput as the extra emsg output.
     */
    private var extractor: FragmentedMp4Extractor = FragmentedMp4Extractor(
        SubtitleParser.Factory.UNSUPPORTED,
        0,
        null,
        null,
        embeddedCaptions?.getFormats() ?: emptyList(),
        emsgOutput
    )

    private val extractorOutput: ExtractorOutput
    private var format: Format
    private var trackSelection: ExoTrackSelection = trackSelection

    init {
        format = trackSelection.trackGroup.getFormat(trackSelection.selectedIndexInTrackGroup)
        // The timecodes queue gets its format up front from the first format of the timecodes
        // group; without that group it gets none here.
        embeddedTimecodes?.getFormat(0)?.let {
            embeddedTimecodesSampleQueue.format(it)
        }
        // Routes text tracks to the captions queue and every other track to the primary queue
        // through PositionTrackingOutput, so only primary samples move `nextLoadPosition`; the
        // seek map is ignored.
        extractorOutput = object: ExtractorOutput {
            override fun track(trackId: Int, trackType: Int): TrackOutput {
                return if (trackType == C.TRACK_TYPE_TEXT) {
                    SampleQueueTrackOutput(embeddedCaptionsSampleQueue)
                } else {
                    PositionTrackingOutput(primarySampleQueue)
                }
            }
            override fun endTracks() = Unit
            override fun seekMap(seekMap: SeekMap) = Unit
        }
        extractor.init(extractorOutput)
    }

    override fun isReady(): Boolean {
        // Passes `loadingFinished` as false, so readiness depends only on queued samples.
        return primarySampleQueue.isReady(false)
    }

    override fun maybeThrowError() {
        loader.maybeThrowError()
        primarySampleQueue.maybeThrowError()
    }

    override fun getNextLoadPositionUs(): Long {
        return nextLoadPosition
    }

    /**
     * Cancels any in-flight load and records the target, so `onLoadCanceled` resets again once the
     * load stops. Clearing the init and index state makes the next load fetch initialization data
     * at the new position.
     */
    fun seekToUs(currentPositionUs: Long) {
        if (loader.isLoading) {
            pendingResetPositionUs = currentPositionUs
            loader.cancelLoading()
        }
        primarySampleQueue.reset()
        embeddedCaptionsSampleQueue.reset()
        embeddedTimecodesSampleQueue.reset()

        this.currentPositionUs = currentPositionUs
        this.hasInitializer = false
        this.hspcIndex = null
        this.nextLoadPosition = currentPositionUs
    }

    override fun isLoading(): Boolean {
        return loader.isLoading
    }

    override fun getBufferedPositionUs(): Long {
        val largestQueuedTimestampUs = primarySampleQueue.largestQueuedTimestampUs
        // `Long.MIN_VALUE` means the queue holds nothing yet, so the load position stands in.
        return if (largestQueuedTimestampUs == Long.MIN_VALUE) nextLoadPosition else largestQueuedTimestampUs
    }

    override fun readData(formatHolder: FormatHolder, buffer: DecoderInputBuffer, readFlags: Int): Int {
        // Holds back samples until a pending seek reset has been applied in `onLoadCanceled`.
        if (pendingResetPositionUs != C.TIME_UNSET) return C.RESULT_NOTHING_READ
        val result = primarySampleQueue.read(formatHolder, buffer, readFlags, false)
        if (result == C.RESULT_FORMAT_READ) {
            // Merges the parsed format with the selected track's format through
            // `withManifestFormatInfo`.
            formatHolder.format = formatHolder.format?.withManifestFormatInfo(format)
        }
        if (result == C.RESULT_BUFFER_READ) {
            currentPositionUs = buffer.timeUs
        }
        return result
    }

    override fun skipData(positionUs: Long): Int {
        // Passes `allowEndOfQueue` as false, so skipping stops at samples at or after
        // `positionUs`.
        var skipCount = primarySampleQueue.getSkipCount(positionUs, false)
        primarySampleQueue.skip(skipCount)
        return skipCount
    }

    /**
     * Matches by TrackGroup equality against the two embedded groups; any other group throws.
     */
    fun getEmbeddedSampleStream(trackGroup: TrackGroup): SampleStream {
        return when(trackGroup) {
            embeddedCaptions -> SampleQueueStream(embeddedCaptionsSampleQueue)
            embeddedTimecodes -> SampleQueueStream(embeddedTimecodesSampleQueue)
            else -> throw Exception("Unreachable")
        }
    }

    override fun reevaluateBuffer(positionUs: Long) {
        // Discards up to the keyframe before `positionUs` but never past the read position.
        primarySampleQueue.discardTo(positionUs, true, true)
        embeddedCaptionsSampleQueue.discardTo(positionUs, true, true)
        embeddedTimecodesSampleQueue.discardTo(positionUs, true, true)
    }

    override fun continueLoading(loadingInfo: LoadingInfo): Boolean {
        if (loader.isLoading || loader.hasFatalError()) {
            return false
        }

        // A format with no matching quality in the tracks model means no load is started.
        val quality = tracksModel.formatToQuality(format) ?: return false
        val position = getNextLoadPositionUs().toDuration(DurationUnit.MICROSECONDS)

        val loadable = if (!hasInitializer) {
            // Initialization is requested for the current load position, for example 12 s when
            // `nextLoadPosition` is 12_000_000.
            val uri = quality.initializationUrl(position)
            val dataSpec = DataSpec.Builder()
                .setUri(uri)
                .setCustomData(DataSpecMetadata(C.DATA_TYPE_MEDIA_INITIALIZATION, primaryTrackType))
                .build()
            hasInitializer = true
            ExtractorLoadable(dataSourceFactory, dataSpec, extractor, transferListener, format, trackSelection, C.DATA_TYPE_MEDIA_INITIALIZATION)
        } else {
            // Takes the stored index or parses one from emsg init data. Without either, no load
            // starts until the initialization data has produced emsg data.
            val index = hspcIndex ?: emsgOutput.emsgInitData?.let { SegmentIndex.from(it) }
            if (index == null) return false

            // For example, an index of 42 with offset 1000 requests `continuationUrl(42)` from
            // byte 1000 and stores (43, 0), so the next request is segment 43 from byte 0.
            val uri = quality.continuationUrl(index.number)
            val dataSpec = DataSpec.Builder()
                .setUri(uri)
                .setPosition(index.offset ?: 0L)
                .setCustomData(DataSpecMetadata(C.DATA_TYPE_MEDIA, primaryTrackType, true))
                .build()
            hspcIndex = SegmentIndex(index.number + 1, 0)
            ExtractorLoadable(dataSourceFactory, dataSpec, extractor, transferListener, format, trackSelection, C.DATA_TYPE_MEDIA);
        }

        // Six is the Loader's default minimum retry count for this load.
        loader.startLoading(loadable, this, 6)

        // True tells the caller a load was started.
        return true
    }

    fun triggerAbr() {
        if (loader.hasFatalError()) {
            return
        }

        // Clamped at zero. For example, buffered 5_000_000 and current 3_000_000 gives 2_000_000
        // µs.
        val bufferedDurationUs = max(0L, this.bufferedPositionUs - this.currentPositionUs)
        this.trackSelection.updateSelectedTrack(
            this.currentPositionUs, this.bufferedPositionUs, bufferedDurationUs,
            emptyList(), arrayOf(MediaChunkIterator.EMPTY))
        updateTrackSelection(this.trackSelection)
    }

    /**
     * Returns false if the selected format is unchanged. Otherwise it cancels the current load,
     * adopts the new format and forces re-initialization; queued samples of the old format stay in
     * the queues.
     */
    fun updateTrackSelection(trackSelection: ExoTrackSelection): Boolean {
        val format = trackSelection.trackGroup.getFormat(trackSelection.selectedIndexInTrackGroup)
        if (this.format == format) {
            return false
        }

        if (loader.isLoading) {
            loader.cancelLoading()
        }

        this.trackSelection = trackSelection
        this.format = format

        this.hasInitializer = false
        this.hspcIndex = null

        return true
    }

    /**
     * Reports the cancellation and then, unless the Loader is being released, applies any pending
     * seek reset and rebuilds the extractor before asking for the next load.
     */
    override fun onLoadCanceled(loadable: ExtractorLoadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {
        val loadEventInfo = LoadEventInfo(
            loadable.loadTaskId,
            loadable.dataSpec,
            loadable.dataSource.lastOpenedUri,
            loadable.dataSource.lastResponseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            loadable.dataSource.bytesRead
        )

        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
        mediaSourceEventDispatcher.loadCanceled(
            loadEventInfo,
            loadable.dataType,
            primaryTrackType,
            loadable.trackFormat,
            loadable.trackSelection.selectionReason,
            loadable.trackSelection.selectionData,
            C.TIME_UNSET,
            C.TIME_UNSET
        )

        if (released) return
        if (pendingResetPositionUs != C.TIME_UNSET) {
            primarySampleQueue.reset()
            embeddedCaptionsSampleQueue.reset()
            embeddedTimecodesSampleQueue.reset()
            // Loading resumes at the seek target that `seekToUs` recorded.
            nextLoadPosition = pendingResetPositionUs
            pendingResetPositionUs = C.TIME_UNSET
        }

        // The new extractor is wired to the same outputs, so the next load parses from a fresh
        // state instead of the interrupted one.
        extractor.release()
        extractor = FragmentedMp4Extractor(
            SubtitleParser.Factory.UNSUPPORTED,
            0,
            null,
            null,
            embeddedCaptions?.getFormats() ?: emptyList(),
            emsgOutput
        )
        extractor.init(extractorOutput)
        callback.onContinueLoadingRequested(this)
    }

    /**
     * Reports the finished load and asks the callback to schedule the next one.
     */
    override fun onLoadCompleted(loadable: ExtractorLoadable, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        val loadEventInfo = LoadEventInfo(
            loadable.loadTaskId,
            loadable.dataSpec,
            loadable.dataSource.lastOpenedUri,
            loadable.dataSource.lastResponseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            loadable.dataSource.bytesRead
        )
        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
        mediaSourceEventDispatcher.loadCompleted(
            loadEventInfo,
            loadable.dataType,
            primaryTrackType,
            loadable.trackFormat,
            loadable.trackSelection.selectionReason,
            loadable.trackSelection.selectionData,
            C.TIME_UNSET,
            C.TIME_UNSET
        )
        callback.onContinueLoadingRequested(this)
    }

    override fun onLoadError(loadable: ExtractorLoadable, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int): Loader.LoadErrorAction {
        val bytesLoaded = loadable.dataSource.bytesRead
        val loadEventInfo = LoadEventInfo(
            loadable.loadTaskId,
            loadable.dataSpec,
            loadable.dataSource.lastOpenedUri,
            loadable.dataSource.lastResponseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            bytesLoaded
        )

        // From the seventh error on, the load fails fatally. Before that the policy's delay
        // decides, and `C.TIME_UNSET` also means fatal.
        val retryAction = if (errorCount > 6) {
            Loader.DONT_RETRY_FATAL
        } else {
            val retryMillis = loadErrorHandlingPolicy.getRetryDelayMsFor(
                LoadErrorHandlingPolicy.LoadErrorInfo(
                    loadEventInfo,
                    MediaLoadData(loadable.dataType),
                    error,
                    errorCount
                )
            )
            if (retryMillis == C.TIME_UNSET) {
                Loader.DONT_RETRY_FATAL
            } else {
                // Retries without resetting the error count, so the limit above still counts.
                Loader.createRetryAction(false, retryMillis)
            }
        }

        val retry = retryAction.isRetry
        mediaSourceEventDispatcher.loadError(
            loadEventInfo,
            loadable.dataType,
            primaryTrackType,
            loadable.trackFormat,
            loadable.trackSelection.selectionReason,
            loadable.trackSelection.selectionData,
            C.TIME_UNSET,
            C.TIME_UNSET,
            error,
            !retry
        )
        if (!retry) {
            // Concluded only when giving up; a retried task stays open in the policy.
            loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
        }

        return retryAction
    }

    /**
     * Seek parameters are ignored, so seeks land exactly on the requested position.
     */
    fun getAdjustedSeekPositionUs(positionUs: Long, seekParameters: SeekParameters): Long {
        return positionUs
    }

    /**
     * Adds the clock's server offset to the elapsed time and reports it with the media time as the
     * video reference for video groups, or as the audio reference for every other group type.
     */
    override fun handleTimestamps(mediaTimeUs: Duration, elapsed: Duration, chunkTimeUs: Duration) {
        val offset = clock.getServerOffset()
        if (trackSelection.trackGroup.type == C.TRACK_TYPE_VIDEO) {
            latencyCalculator.setLocalAbsoluteTimeAndServerMediaTimeEmsgVideoReference(
                offset.plus(elapsed),
                mediaTimeUs
            )
        } else {
            latencyCalculator.setLocalAbsoluteTimeAndServerMediaTimeEmsgAudioReference(
                offset.plus(elapsed),
                mediaTimeUs
            )
        }
    }

    /**
     * Unlike `reevaluateBuffer`, the caller chooses whether discarding stops at a keyframe.
     */
    fun discardBuffer(positionUs: Long, toKeyframe: Boolean) {
        primarySampleQueue.discardTo(positionUs, toKeyframe, true)
        embeddedCaptionsSampleQueue.discardTo(positionUs, toKeyframe, true)
        embeddedTimecodesSampleQueue.discardTo(positionUs, toKeyframe, true)
    }

    fun release() {
        // Queues are pre-released first; the full release of queues and extractor runs in the
        // Loader's release callback.
        primarySampleQueue.preRelease()
        embeddedCaptionsSampleQueue.preRelease()
        embeddedTimecodesSampleQueue.preRelease()
        loader.release {
            primarySampleQueue.release()
            embeddedCaptionsSampleQueue.release()
            embeddedTimecodesSampleQueue.release()
            extractor.release()
        }
    }

    /**
     * Forwards every TrackOutput call to the wrapped queue.
     */
    open class SampleQueueTrackOutput(private val sampleQueue: SampleQueue): TrackOutput by sampleQueue

    /**
     * Inner so it can move `nextLoadPosition` to the time of each primary sample written by the
     * extractor.
     */
    inner class PositionTrackingOutput(sampleQueue: SampleQueue): SampleQueueTrackOutput(sampleQueue) {
        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
            super.sampleMetadata(timeUs, flags, size, offset, cryptoData)
            nextLoadPosition = timeUs
        }
    }
}
