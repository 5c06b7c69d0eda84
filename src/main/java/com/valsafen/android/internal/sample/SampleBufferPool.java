/*
 * Wraps a SampleBuffer for one track and connects it to an AVSynchronizer and to playback metrics.
 * Producers call appendSample, which filters samples against the window set by setRemoveRange,
 * tags them with the current format, enforces a byte budget and discards played data once the
 * buffered span exceeds syncWindow; consumers call takeSample or seek. After appends, removals,
 * seeks and resets, updateSourceRange publishes start, end and latency to the synchronizer and
 * then calls the subclass hook onBufferUpdated. Non-video pools also own a SampleDispatcher that
 * receives pushSample and is flushed on reset, on a successful seek and when a removal empties the
 * buffer.
 */
package com.valsafen.android.internal.sample;

import com.valsafen.android.internal.flow.LoggerImpl;
import com.valsafen.android.internal.parser.FormatResult;
import com.valsafen.android.internal.hesp2.PlayerConfig;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.playerext.AVSynchronizer;

import java.util.List;

public abstract class SampleBufferPool implements SampleSink, SampleSource, BufferHandle {

    /**
     * Margin of 100,000 µs by which a removal range may fall short of the buffer's ends and still
     * count as covering or missing it.
     */
    public static final long OVERLAP_MARGIN_US = 100_000L;
    /**
     * Both bounds of isInRange are shifted down by this amount.
     */
    public static final long SEEK_MARGIN_US = 1_000L;
    /**
     * Widening applied on each side of the window by setRemoveRange.
     */
    public static final long REMOVE_MARGIN_US = 1_000L;

    public final String mimeType;
    public final boolean audio;
    public final boolean video;
    public final AVSynchronizer synchronizer;
    /**
     * Byte count above which appendSample must first free played data: a heap limit for video, a
     * buffer budget otherwise.
     */
    public final long maxBufferedBytes;
    /**
     * Buffered span of 30,000,000 µs above which played data older than the current time is
     * discarded on append.
     */
    public final long syncWindow;

    public String logTag = "SampleBufferPool";
    /**
     * Created only for non-video pools; video pools leave it null.
     */
    public SampleDispatcher dispatcher;
    public SampleBuffer sampleBuffer;
    /**
     * Format tagged onto every sample appended after setMediaFormat; null until set.
     */
    public FormatResult currentFormat;
    public long removeStartUs = 0;       // Effective start of removal range (adjusted by margin)
    public long removeEndUs = Long.MAX_VALUE; // Effective end of removal range (adjusted by margin)

    /**
     * A mime type that is neither audio nor video is handled like audio for the dispatcher and
     * budget but gets a VIDEO buffer and the _V log suffix.
     */
    public SampleBufferPool(String mimeType, AVSynchronizer synchronizer) {
        this.mimeType = mimeType;
        this.synchronizer = synchronizer;
        this.video = PlayerConfig.isVideoMime(mimeType);
        this.audio = PlayerConfig.isAudioMime(mimeType);

        if (video) {
            maxBufferedBytes = PlayerConfig.getMaxHeapBytes();
            syncWindow = 30000000L;
        } else {
            dispatcher = new SampleDispatcher(synchronizer);
            maxBufferedBytes = PlayerConfig.getBufferBudgetBytes();
            syncWindow = 30000000L;
        }
        currentFormat = null;

        createBuffer();
        logTag += audio ? "_A" : "_V";
    }

    /**
     * Appends the media sample to this buffer.
     *
     * @param sample the media sample
     * @return the result code
     */
    public int appendSample(MediaSample sample) {
        synchronized (this) {
            // Samples outside the window set by setRemoveRange are discarded yet reported as
            // accepted.
            if (isExpired(sample)) {
                return RESULT_OK;
            }
            sample.setFormat(currentFormat);

            long bytesToTake = sample.getLength();
            int result = RESULT_OK;

            // The budget is checked only once it is already exceeded, and only this sample's size
            // is freed, not the whole excess. Example: 9 MB buffered against an 8 MB budget and a
            // 50 KB sample: at least 50 KB of played runs must go, or the caller gets RESULT_RETRY
            // and the sample is not stored.
            if (sampleBuffer.getBufferedBytes() > maxBufferedBytes
                    && !sampleBuffer.trimToDuration(bytesToTake)) {
                updateSourceRange();
                return RESULT_RETRY;
            }
            if (syncWindow > 0) {
                // Trim leading segments that start before the current playback time minus the margin.
                sampleBuffer.discardBefore(syncWindow, synchronizer.getCurrentTime() - OVERLAP_MARGIN_US);
            }
            switch (result = sampleBuffer.add(sample)) {
                // On a discontinuity the whole buffer and this track in the synchronizer are
                // reset, and the sample is added again to the empty buffer, where add returns
                // RESULT_OK.
                case RESULT_DISCONTINUITY:
                    reset();
                    result = sampleBuffer.add(sample);
                    break;
                case RESULT_RETRY:
                    break;
                case RESULT_SKIP:
                    result = RESULT_OK;
                    break;
                case RESULT_OK:
                default:
                    break;
            }
            updateSourceRange();
            return result;
        }
    }

    public boolean isAudio() {
        return audio;
    }

    // MARK: - SampleSource

    /**
     * Takes the next media sample from this buffer.
     *
     * @return the next media sample or {@code null} if none are available
     */
    @Override
    public synchronized MediaSample takeSample() {
        // Latency is reported as 0 when nothing was available, otherwise as the time still
        // buffered after this sample.
        MediaSample sample = sampleBuffer.popSample();
        reportLatency(sample == null);
        if (video && sample != null) {
            synchronizer.setVideoLatency(sampleBuffer.getBufferedDuration());
        }
        return sample;
    }

    public final void reportLatency(boolean noPopSample) {
        long latency = 0L;
        if(!noPopSample){
            latency= sampleBuffer.getBufferedDuration();
        }

        if (audio) {
            HespMetricsCollector.getCollector().updateAudioLatency(latency);
        } else {
            HespMetricsCollector.getCollector().updateVideoLatency(latency);
        }
    }

    @Override
    public int pushSample(MediaSample sample) {
        // Forwards to the dispatcher of non-video pools; video pools return RESULT_NO_BUFFER.
        if (dispatcher != null) {
            return dispatcher.pushSample(sample);
        }
        return RESULT_NO_BUFFER;
    }

    public synchronized void appendEndOfStream() {
        sampleBuffer.appendEndOfStream();
    }

    @Override
    public synchronized List<Long> getTimeRanges() {
        return sampleBuffer.buildTimeRanges();
    }

    @Override
    public synchronized void removeSamples(long startUs, long endUs) {
        LoggerImpl.logInfo(logTag, "Calling remove: " + startUs / 1000L + "  " + endUs / 1000L);

        /*
         * If the buffer has no samples, the remove range is empty
         * or it covers the whole buffer then reset the buffer.
         */

        recordRemoveCall();
        // A range covering the buffer within OVERLAP_MARGIN_US resets it, one missing it within
        // the same margin only republishes the range, and anything else goes to removeRange.
        // Example with a buffer from 2,000,000 to 10,000,000: removing 2,050,000 to 9,950,000
        // resets, while removing 9,950,000 to 20,000,000 changes no samples.
        if(!sampleBuffer.hasSamples() || endUs <= startUs || overlapsBuffer(startUs, endUs, sampleBuffer)){
            reset();
        } else { if(isOutsideBuffer(startUs, endUs, sampleBuffer)){
            updateSourceRange();
        } else
        {
            /*
             * If the buffer has samples, remove the range from the buffer.
             */
            if (sampleBuffer.hasSamples()) {
                sampleBuffer.removeRange(startUs, endUs);
            }
            // Once a removal empties the buffer, samples queued in the dispatcher are flushed as
            // well.
            if (dispatcher != null && !sampleBuffer.hasSamples()) {
                dispatcher.flush();
            }
            updateSourceRange();
        }
        }
    }

    public final boolean overlapsBuffer(long startUs, long endUs, SampleBuffer sampleBuffer) {
        /*
         * The known non-empty buffer range is
         * (getBufferStart(), getBufferEnd()). The remove range (startUs, endUs)
         * covers this range if it reaches past both of its ends,
         * minus a margin on each side.
         */
        return (sampleBuffer.hasSamples() &&
                (startUs < sampleBuffer.getBufferStart() + OVERLAP_MARGIN_US) &&
                (endUs > sampleBuffer.getBufferEnd() - OVERLAP_MARGIN_US));
    }

    /**
     * True when the range starts later than OVERLAP_MARGIN_US before bufferEnd, or ends earlier
     * than OVERLAP_MARGIN_US after bufferStart, so a small overlap at either edge is ignored.
     */
    public final boolean isOutsideBuffer(long startUs, long endUs, SampleBuffer sampleBuffer) {
        return (!sampleBuffer.hasSamples() ||
                startUs > sampleBuffer.getBufferEnd() - OVERLAP_MARGIN_US ||
                endUs < sampleBuffer.getBufferStart() + OVERLAP_MARGIN_US);
    }

    // MARK: - BufferPool

    @Override
    public SampleBufferPool getBufferPool() {
        return this;
    }

    @Override
    public BufferHandle getBufferType() {
        return this;
    }

    /**
     * Only the dispatcher is flushed; stored samples stay.
     */
    @Override
    public void flush() {
        if (dispatcher != null) {
            dispatcher.flush();
        }
    }

    @Override
    public void stop() {
        if (dispatcher != null) {
            dispatcher.stop();
        }
    }

    /**
     * Replaces the buffer with an empty one, tells the synchronizer to drop this track, flushes
     * the dispatcher for non-video pools, then publishes the empty range with start and end at -1.
     */
    public final void reset() {
        createBuffer();

        if (video) {
            synchronizer.removeVideo();
        } else {
            dispatcher.flush();
            synchronizer.removeAudio();
        }
        updateSourceRange();
    }

    public final void createBuffer() {
        sampleBuffer = new SampleBuffer(audio ? SampleBuffer.BufferType.AUDIO : SampleBuffer.BufferType.VIDEO);
    }

    /**
     * Formats are compared by reference; each change counts one quality switch and applies to
     * samples appended afterwards, which findSeekPosition uses to avoid resuming across a format
     * change.
     */
    public synchronized void setMediaFormat(FormatResult format) {
        if (currentFormat != format) {
            recordQualityChange();
            currentFormat = format;
        }
    }

    public abstract void onBufferUpdated();

    /**
     * The synchronizer receives the new range and latency before onBufferUpdated runs.
     */
    public final void updateSourceRange() {
        if (audio) {
            synchronizer.setAudioSourceRange(sampleBuffer.getBufferStart(), sampleBuffer.getBufferEnd());
            synchronizer.setAudioSourceLatency(sampleBuffer.getBufferedDuration());
        } else {
            synchronizer.setVideoSourceRange(sampleBuffer.getBufferStart(), sampleBuffer.getBufferEnd());
            synchronizer.setVideoLatency(sampleBuffer.getBufferedDuration());
        }
        onBufferUpdated();
    }

    public final long getBufferedBytes() {
        return sampleBuffer.getBufferedBytes();
    }

    public final void recordQualityChange() {
        if(audio) {
            HespMetricsCollector.getCollector().increaseQualityChangeAudio();
        }
        else{
            HespMetricsCollector.getCollector().increaseQualityChangeVideo();
        }
    }

    public final void recordRemoveCall() {
        if(audio){
            HespMetricsCollector.getCollector().increaseRemoveDataAudioCalls();
        } else {
            HespMetricsCollector.getCollector().increaseRemoveDataVideoCalls();
        }
    }

    @Override
    public synchronized long seek(long time) {
        LoggerImpl.logInfo(logTag, "Start seeking to: " + time);
        // The dispatcher is flushed only when the seek lands in the buffer; the range is
        // republished either way.
        long seekTime = sampleBuffer.findSeekPosition(time);
        if (seekTime != -1) {
            if (dispatcher != null) {
                dispatcher.flush();
            }
        }
        updateSourceRange();

        return seekTime;
    }

    public final boolean containsSample(MediaSample sample, SampleBuffer buffer) {
        return isInRange(sample.getTime(), buffer);
    }

    /**
     * Both bounds are shifted down by SEEK_MARGIN_US. Example: for a buffer from 0 to 1,000,000,
     * 999,000 is in range, 999,500 is not, and -1,000 is.
     */
    public final boolean isInRange(long time, SampleBuffer buffer) {
        return (buffer.hasSamples() &&
                time >= buffer.getBufferStart() - SEEK_MARGIN_US &&
                time <= buffer.getBufferEnd() - SEEK_MARGIN_US);
    }

    @Override
    public synchronized void clean() {
        reset();
    }

    // MARK: - BufferHandle

    @Override
    public MediaSample getLastSample() {
        return dispatcher != null ? dispatcher.getLastSample() : null;
    }

    /**
     * Keeps only samples that overlap the window, comparing pts at the start and getTime at the
     * end: a sample starting at or after removeStartUs is rejected when its time is at or after
     * removeEndUs, and an earlier one when its pts plus duration does not pass removeStartUs.
     * Example: after setRemoveRange(10,000,000, 20,000,000), a 40,000-long sample at pts 5,000,000
     * is rejected and one at 15,000,000 is kept.
     */
    public final boolean isExpired(MediaSample sample) {
        if (sample.getPts() >= removeStartUs) {
            return sample.getTime() >= removeEndUs;
        } else {
            return sample.getPts() + sample.getDuration() <= removeStartUs;
        }
    }

    /**
     * Widens the window by REMOVE_MARGIN_US on each side, leaving end at Long.MAX_VALUE instead of
     * overflowing when it is already that close to it.
     */
    public synchronized void setRemoveRange(long start, long end) {
        removeStartUs = start - REMOVE_MARGIN_US;
        removeEndUs = end;
        if (removeEndUs < Long.MAX_VALUE - REMOVE_MARGIN_US) removeEndUs += REMOVE_MARGIN_US;
        else removeEndUs = Long.MAX_VALUE;
    }

    @Override
    public void destroy() {
        clean();
    }
}
