/*
 * A media3 MediaSource that carries a MediaItem but no media. Preparing it publishes a zero-length
 * single-period timeline, and each period it creates has no tracks, never loads and reports the
 * end of source as buffered. updateMediaItem can swap the item at any time, and the next prepare
 * publishes the new one.
 */
package com.valsafen.android.internal.emptysource

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.LoadingInfo
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream
import androidx.media3.exoplayer.source.SinglePeriodTimeline
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator

internal class EmptyMediaSource(private var mediaItem: MediaItem) : BaseMediaSource() {

    override fun canUpdateMediaItem(mediaItem: MediaItem) = true

    override fun updateMediaItem(mediaItem: MediaItem) {
        this.mediaItem = mediaItem
    }

    override fun getMediaItem() = mediaItem

    override fun prepareSourceInternal(mediaTransferListener: TransferListener?) {
        // Arguments mean duration 0, seekable, not dynamic, no live configuration, no manifest,
        // with the current media item.
        refreshSourceInfo(SinglePeriodTimeline(0, true, false, false, null, mediaItem))
    }

    override fun maybeThrowSourceInfoRefreshError() {
    }

    override fun createPeriod(
        mediaPeriodId: MediaSource.MediaPeriodId,
        allocator: Allocator,
        startPositionUs: Long
    ): MediaPeriod {
        // A new period on every call; releasePeriod has nothing to free.
        return EmptyMediaPeriod()
    }

    override fun releasePeriod(mediaPeriod: MediaPeriod) {
    }

    override fun releaseSourceInternal() {
    }

    class EmptyMediaPeriod : MediaPeriod {

        override fun isLoading() = false

        override fun maybeThrowPrepareError() {
        }

        override fun getTrackGroups(): TrackGroupArray {
            return TrackGroupArray.EMPTY
        }

        /**
         * With no track groups no stream is ever created; an existing stream is set to null when
         * its selection is null or its retain flag is false, and others stay.
         */
        override fun selectTracks(
            selections: Array<out ExoTrackSelection?>,
            mayRetainStreamFlags: BooleanArray,
            streams: Array<SampleStream?>,
            streamResetFlags: BooleanArray,
            positionUs: Long
        ): Long {
            // Drop streams whose selection is gone or that may not be retained
            selections.forEachIndexed { index, selection ->
                if (streams[index] != null &&
                    (selection == null || !mayRetainStreamFlags[index])
                ) {
                    streams[index] = null
                }
            }
            // Returns 0 whatever positionUs was, matching the zero-length timeline.
            return 0L
        }

        override fun getBufferedPositionUs(): Long {
            // TIME_END_OF_SOURCE marks the whole empty source as buffered; with isLoading and
            // continueLoading both false, nothing is ever loaded.
            return C.TIME_END_OF_SOURCE
        }

        override fun getNextLoadPositionUs(): Long {
            return C.TIME_END_OF_SOURCE
        }

        override fun readDiscontinuity(): Long {
            // TIME_UNSET means no discontinuity to report.
            return C.TIME_UNSET
        }

        /**
         * Every seek lands at 0, since the timeline has no length.
         */
        override fun seekToUs(positionUs: Long): Long {
            return 0L
        }

        override fun getAdjustedSeekPositionUs(positionUs: Long, seekParameters: SeekParameters): Long {
            return 0L
        }

        override fun discardBuffer(positionUs: Long, toKeyframe: Boolean) {
        }

        override fun reevaluateBuffer(positionUs: Long) {
        }

        override fun prepare(callback: MediaPeriod.Callback, positionUs: Long) {
            // Prepares synchronously: the callback fires before prepare returns.
            callback.onPrepared(this)
        }

        override fun continueLoading(loadingInfo: LoadingInfo): Boolean {
            return false
        }
    }
}
