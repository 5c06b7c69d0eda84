package com.valsafen.mediacodec.playerext;

import com.valsafen.mediacodec.event.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared audio/video state of the pipeline: what each buffer holds (ranges in microseconds,
 * end of stream, init segment seen, duration), the video size, and the playback clock with the
 * ranges played. The ready state follows the HTML media element's: nothing, metadata, current,
 * future and enough data.
 */
public class AVSynchronizer {
    public static final int HAVE_NOTHING = 0;
    public static final int HAVE_METADATA = 1;
    public static final int HAVE_CURRENT_DATA = 2;
    public static final int HAVE_FUTURE_DATA = 3;
    public static final int HAVE_ENOUGH_DATA = 4;

    public final EventDispatcher eventDispatcher;
    public long audioStart = -1L;
    public long audioEnd = -1L;
    public long videoStart = -1L;
    public long videoEnd = -1L;
    public long audioLatency;
    public long videoLatency;
    public boolean audioEndOfStream;
    public boolean videoEndOfStream;
    public boolean audioInit;
    public boolean videoInit;
    public long audioDuration;
    public long videoDuration;
    public double estimatedDuration = Double.NaN;
    public long startLatencyUs;
    public boolean drmStarted;
    public int width;
    public int height;
    public long currentTime;
    public final List<MediaCurrentState.PlayedRange> played = new ArrayList<>();
    public long playedFrom = -1L;

    public AVSynchronizer(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    public synchronized long getCurrentTime() {
        return currentTime;
    }

    /**
     * Moves the clock by delta, as far as the data buffered at the current time reaches, and
     * extends the range being played.
     */
    public synchronized void advance(long deltaUs) {
        if (getReadyState() < HAVE_FUTURE_DATA) {
            return;
        }
        if (playedFrom < 0) {
            playedFrom = currentTime;
        }
        currentTime = Math.min(currentTime + deltaUs, getPlayableEnd());
    }

    public synchronized void seekTo(long timeUs) {
        closePlayedRange();
        currentTime = timeUs;
    }

    public synchronized void closePlayedRange() {
        if (playedFrom >= 0 && currentTime > playedFrom) {
            played.add(new MediaCurrentState.PlayedRange(playedFrom, currentTime));
        }
        playedFrom = -1L;
    }

    public synchronized List<MediaCurrentState.PlayedRange> getPlayed() {
        List<MediaCurrentState.PlayedRange> ranges = new ArrayList<>(played);
        if (playedFrom >= 0 && currentTime > playedFrom) {
            ranges.add(new MediaCurrentState.PlayedRange(playedFrom, currentTime));
        }
        return ranges;
    }

    /**
     * The end of the data buffered at the current time over the buffers that got an init segment;
     * -1 when one holds nothing at the current time (its end counts only after its end of stream).
     */
    public final synchronized long getPlayableEnd() {
        long end = Long.MAX_VALUE;
        if (audioInit) {
            end = Math.min(end, rangeEnd(audioStart, audioEnd, audioEndOfStream));
        }
        if (videoInit) {
            end = Math.min(end, rangeEnd(videoStart, videoEnd, videoEndOfStream));
        }
        return end;
    }

    public final long rangeEnd(long start, long end, boolean endOfStream) {
        return start >= 0 && start <= currentTime && (currentTime < end || endOfStream && currentTime == end) ? end : -1L;
    }

    public synchronized int getReadyState() {
        if (!audioInit && !videoInit) {
            return HAVE_NOTHING;
        }
        long end = getPlayableEnd();
        if (end < 0) {
            return HAVE_METADATA;
        }
        long ahead = end - currentTime;
        if (ahead <= 0) {
            return HAVE_CURRENT_DATA;
        }
        return ahead < startLatencyUs ? HAVE_FUTURE_DATA : HAVE_ENOUGH_DATA;
    }

    public synchronized void setAudioSourceRange(long start, long end) {
        audioStart = start;
        audioEnd = end;
    }

    public synchronized void setVideoSourceRange(long start, long end) {
        videoStart = start;
        videoEnd = end;
    }

    public synchronized void setAudioSourceLatency(long latencyUs) {
        audioLatency = latencyUs;
    }

    public synchronized void setVideoLatency(long latencyUs) {
        videoLatency = latencyUs;
    }

    /**
     * The audio buffer was emptied.
     */
    public synchronized void removeAudio() {
        audioStart = -1L;
        audioEnd = -1L;
        audioEndOfStream = false;
    }

    public synchronized void removeVideo() {
        videoStart = -1L;
        videoEnd = -1L;
        videoEndOfStream = false;
    }

    public synchronized void setAudioEndOfStream() {
        audioEndOfStream = true;
    }

    public synchronized void setVideoEndOfStream() {
        videoEndOfStream = true;
    }

    public synchronized void resetAudioEndOfStream() {
        audioEndOfStream = false;
    }

    public synchronized void resetVideoEndOfStream() {
        videoEndOfStream = false;
    }

    public synchronized boolean isAudioEndOfStream() {
        return audioEndOfStream;
    }

    public synchronized boolean isVideoEndOfStream() {
        return videoEndOfStream;
    }

    public synchronized void audioInitSegmentArrived() {
        audioInit = true;
    }

    public synchronized void videoInitSegmentArrived() {
        videoInit = true;
    }

    public synchronized void setAudioDuration(long durationUs) {
        audioDuration = durationUs;
    }

    public synchronized void setVideoDuration(long durationUs) {
        videoDuration = durationUs;
    }

    public synchronized void setEstimatedDuration(double duration) {
        estimatedDuration = duration;
    }

    /**
     * In seconds: the longer of the buffers' durations, else the estimate the core set.
     */
    public synchronized double getDuration() {
        long duration = Math.max(audioDuration, videoDuration);
        return duration > 0 ? duration / 1_000_000.0 : estimatedDuration;
    }

    /**
     * Buffered time ahead of the current time that is enough to start playing.
     */
    public synchronized void setStartLatencyMicrosec(long latencyUs) {
        startLatencyUs = latencyUs;
    }

    /**
     * The DRM session got its keys.
     */
    public synchronized void drmStart() {
        drmStarted = true;
    }

    public synchronized void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }
}
