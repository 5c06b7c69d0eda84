/*
 * Implements MediaController over an AVPlayer, an AVSynchronizer and a DrmControllerImpl, exposing
 * seconds to callers while the player and synchronizer work in microseconds. Media buffers are
 * created per mime type, each paired with an audio or video player. A seek requested before
 * initialiseMediaBuffer is stored as pending and applied once the buffers exist; until then
 * getCurrentTime reports the pending target. Surface changes and the activity-pause flag together
 * decide whether a re-seek to the current time is issued.
 */
package com.valsafen.android.internal.mediacontroller;

import android.view.Surface;

import com.valsafen.android.internal.drm.DrmControllerImpl;
import com.valsafen.android.internal.flow.LoggerImpl;
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher;
import com.valsafen.android.internal.sample.SampleSink;
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener;
import com.valsafen.mediacodec.bridge.DrmController;
import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.bridge.MediaController;
import com.valsafen.mediacodec.bridge.timeranges.TimeRange;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.event.EmptyEvent;
import com.valsafen.mediacodec.event.EventDispatcherImpl;
import com.valsafen.mediacodec.event.EventType;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.metrics.MediaMetrics;
import com.valsafen.mediacodec.playerext.AVPlayer;
import com.valsafen.mediacodec.playerext.AVSynchronizer;
import com.valsafen.mediacodec.playerext.MediaCurrentState;
import com.valsafen.mediacodec.util.SeekCallBack;
import com.valsafen.mediacodec.util.SharedCallbackHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class MediaControllerImpl extends EventDispatcherImpl implements MediaController, LifeCycleListener {
    public static final String LOG_TAG = "MediaController";

    /**
     * Marks a seek with no caller to notify; both seek outcomes skip notifySeekCallback when the
     * id is -1.
     */
    public static final int NO_CALLBACK_ID = -1;
    public final LifeCycleDispatcher lifeCycleNotifier;
    public final AVPlayer player;
    public final AVSynchronizer synchronizer;
    public final DrmControllerImpl drmController;
    public final ArrayList<MediaBuffer> mediaBuffers;

    /**
     * Stays false until initialiseMediaBuffer runs and is never reset afterwards; while it is
     * false, seek only records the request.
     */
    public boolean initializing = false;
    public boolean seeking = false;
    /**
     * When true, seekTargetTime and seekCallbackId hold the single deferred seek, and a newer
     * request overwrites an older one.
     */
    public boolean seekPending = false;
    public double seekTargetTime;
    public int seekCallbackId;
    /**
     * Set when the activity pauses and cleared by the next surface change, where it decides
     * whether a re-seek is needed.
     */
    public boolean pausedForActivity = false;
    public final ArrayList<TimeRange> playedRanges = new ArrayList();

    public final TimeRanges playedRangesView;


    /**
     * The synchronizer is built first because the DRM controller and the player both take it, and
     * the player comes last because it also needs the DRM controller.
     */
    public MediaControllerImpl(LifeCycleDispatcher lifeCycleNotifier) {
        this.playedRangesView = new TimeRanges(this.playedRanges);
        this.mediaBuffers = new ArrayList();
        this.lifeCycleNotifier = lifeCycleNotifier;
        this.lifeCycleNotifier.addListener(this);
        this.synchronizer = this.createSynchronizer();
        this.drmController = this.createDrmController();
        this.player = this.createPlayer();
    }

    /**
     * Teardown unregisters from lifecycle events, destroys the player and every media buffer,
     * empties the buffer list, drops the event listeners and finally releases the DRM controller.
     */
    public void destroy() {
        this.lifeCycleNotifier.removeListener(this);
        this.player.destroy();
        Iterator i = this.mediaBuffers.iterator();

        while(i.hasNext()) {
            MediaBuffer mediaBuffer = (MediaBuffer)i.next();
            mediaBuffer.destroy();
        }

        this.mediaBuffers.clear();
        this.clearListeners();
        this.drmController.release();
    }

    public void clearListeners() {
        clearEventListeners();
    }

    public AVPlayer createPlayer() {
        return new AVPlayer(this.synchronizer, this.drmController);
    }

    public AVSynchronizer createSynchronizer() {
        return new AVSynchronizer(this);
    }

    public DrmControllerImpl createDrmController() {
        return new DrmControllerImpl(this.synchronizer, this);
    }

    public HespMetricsCollector getMetricsCollector() {
        return HespMetricsCollector.getCollector();
    }

    public MediaMetrics getMetrics() {
        return getMetricsCollector().getMediaMetrics();
    }

    public void resetMetrics() {
        getMetricsCollector().resetMetrics();
    }

    /**
     * A pending seek reports its target time. Otherwise a negative player time is clamped to 0,
     * and 2500000 microseconds becomes 2.5 seconds.
     */
    public double getCurrentTime() {
        if (this.seekPending) {
            return this.seekTargetTime;
        } else {
            long time = this.player.getCurrentTime();
            return time < 0L ? 0.0 : time / 1000000.0;
        }
    }

    public DrmController getDrmController() {
        return this.drmController;
    }

    public double getDuration() {
        return this.synchronizer.getDuration();
    }

    public int getHeight() {
        return this.synchronizer.getHeight();
    }

    public boolean getMuted() {
        return this.player.getMuted();
    }

    public double getPlaybackRate() {
        return this.player.getPlaybackRate();
    }

    /**
     * Rebuilds the list on each call from the synchronizer's microsecond ranges and returns the
     * same view object.
     */
    public TimeRanges getPlayed() {
        this.playedRanges.clear();

        for (MediaCurrentState.PlayedRange m : this.synchronizer.getPlayed()) {
            this.playedRanges.add(new TimeRange(m.start / 1000000.0, m.end / 1000000.0));
        }

        return this.playedRangesView;
    }

    public int getReadyState() {
        return this.synchronizer.getReadyState();
    }

    public Surface getSurface() {
        return this.player.getSurface();
    }

    public double getVolume() {
        return this.player.getVolume();
    }

    public int getWidth() {
        return this.synchronizer.getWidth();
    }

    /**
     * Buffers that cannot be created are skipped, so the array can be shorter than the input;
     * video/mp4 and text/vtt give one buffer. The array also includes buffers from earlier calls.
     * The pending seek runs after initializing is set, so it executes at once instead of being
     * stored again.
     */
    public MediaBuffer[] initialiseMediaBuffer(String[] mimeTypes) {
        LoggerImpl.logInfo("MediaController", "Initialize Media buffers");
        this.initializing = true;
        String[] types = mimeTypes;
        int count = mimeTypes.length;

        for(int index = 0; index < count; ++index) {
            String mimeType = types[index];
            MediaBufferImpl mediaBuffer = this.createMediaBuffer(mimeType);
            if (mediaBuffer != null) {
                this.mediaBuffers.add(mediaBuffer);
            }
        }

        this.applyPendingSeek();
        return (MediaBuffer[])this.mediaBuffers.toArray(new MediaBuffer[0]);
    }

    public boolean isAudioEndOfStream() {
        return this.synchronizer.isAudioEndOfStream();
    }

    public boolean isSeeking() {
        return this.seeking;
    }

    public boolean isVideoEndOfStream() {
        return this.synchronizer.isVideoEndOfStream();
    }

    public void onTPVActivityPause() {
        this.pausedForActivity = true;
    }

    public void onTPVActivityResume() {
    }

    public void pause() {
        this.player.pause();
    }

    public void play() {
        this.player.play();
    }

    /**
     * A deferred seek returns here without effect; otherwise seeking stays true until the player
     * reports completion or an error.
     */
    public void seek(double time, int callbackId) {
        LoggerImpl.logInfo("MediaController", "Seek from current: " + this.getCurrentTime() + " to: " + time + " callbackId: " + callbackId);
        if (this.requestSeek(time, callbackId)) {
        } else {
            this.seeking = true;
            SeekCallBack seekCallBack = new SeekCallBack() {
                public void onSeekComplete() {
                    MediaControllerImpl.this.seeking = false;
                    if (callbackId != -1) {
                        MediaControllerImpl.this.notifySeekCallback(callbackId, (String)null);
                    }

                }

                public void onSeekError(String errorMessage) {
                    MediaControllerImpl.this.seeking = false;
                    if (callbackId != -1) {
                        MediaControllerImpl.this.notifySeekCallback(callbackId, errorMessage);
                    }

                }
            };
            // Seconds are truncated to microseconds, so 4.5 becomes 4500000.
            long timeUs = (long)(time * 1000000.0);
            this.player.seek(timeUs, seekCallBack, true);
            LoggerImpl.logInfo("MediaController", "Seek completed ");
        }
    }

    // Until the media buffers are initialised, the seek is stored and applied later.
    public final boolean requestSeek(double time, int callbackId) {
        // Returns true when the seek was stored as pending; once buffers are initialised it clears
        // any pending flag and returns false so that the caller performs the seek.
        if (!this.initializing) {
            this.seekPending = true;
            this.seekTargetTime = time;
            this.seekCallbackId = callbackId;
        } else {
            this.seekPending = false;
        }

        return this.seekPending;
    }


    /**
     * Runs while initializing is true, so the nested seek goes straight to the player; the flag is
     * then cleared.
     */
    public final void applyPendingSeek() {
        if (this.seekPending) {
            this.seek(this.seekTargetTime, this.seekCallbackId);
            this.seekPending = false;
        }

    }
    /**
     * Reports the seek result through the shared helper under the caller's id; a null error marks
     * success.
     */
    public void notifySeekCallback(int callbackId, String error) {
        SharedCallbackHelper.getSharedListenerHelper().callback(callbackId, error);
    }

    public void dispatchEmptyEvent(EventType<EmptyEvent> type) {
        dispatchEvent(type);
    }

    /**
     * Passed on as an estimated duration, while getDuration reads whatever the synchronizer
     * reports.
     */
    public void setDuration(double duration) {
        this.synchronizer.setEstimatedDuration(duration);
    }

    public void setMuted(boolean muted) {
        this.player.setMuted(muted);
    }

    public void setPaused(boolean paused) {
        if (paused) {
            this.pause();
        } else {
            this.play();
        }

    }

    public void setPlaybackRate(double playbackRate) {
        this.player.setPlaybackRate(playbackRate);
    }

    /**
     * Milliseconds become microseconds, so 500 becomes 500000.
     */
    public void setStartPlaybackLatencyMillisec(long millisec) {
        this.synchronizer.setStartLatencyMicrosec(millisec * 1000L);
    }

    /**
     * A null or invalid surface dispatches DISABLEVIDEO and a valid one dispatches ENABLEVIDEO.
     * The previous surface is read before the swap so that handleSurfaceChange can compare the
     * two.
     */
    public void setSurface(Surface surface) {
        if (surface != null && surface.isValid()) {
            this.dispatchEmptyEvent(MediaControllerEventTypes.ENABLEVIDEO);
        } else {
            this.dispatchEmptyEvent(MediaControllerEventTypes.DISABLEVIDEO);
        }

        Surface previous = this.player.getSurface();
        this.player.setSurface(surface);
        this.handleSurfaceChange(surface, previous);
    }

    /**
     * Acts only when the new surface is non-null and differs from the old one. If the player is
     * playing after an activity pause, the flag is merely cleared; in every other case it also
     * seeks to the current time with no callback.
     */
    public final void handleSurfaceChange(Surface current, Surface previous) {
        if (current != null && current != previous) {
            if (this.player.isPlaying() && this.pausedForActivity) {
                this.pausedForActivity = false;
            } else {
                this.pausedForActivity = false;
                this.seek(this.getCurrentTime(), -1);
            }
        }

    }

    public void setVolume(double volume) {
        this.player.setVolume(volume);
    }

    /**
     * Creation succeeds only when the player returns 0.
     */
    public final boolean createAudioPlayer(SampleSink sink) {
        return this.player.createAudioPlayer(sink) == 0;
    }

    public final boolean createVideoPlayer(SampleSink sink) {
        return this.player.createVideoPlayer(sink) == 0;
    }

    /**
     * Substring match, so "video/" anywhere in the string counts; a null type is neither video nor
     * audio.
     */
    public final boolean isVideoMimeType(String mimeType) {
        return mimeType != null && mimeType.contains("video/");
    }

    public final boolean isAudioMimeType(String mimeType) {
        return mimeType != null && mimeType.contains("audio/");
    }

    public MediaBufferImpl createMediaBuffer(String mimeType) {
        return this.createMediaBufferForType(mimeType);
    }

    /**
     * Video is checked before audio. If player creation fails, null is returned and the new buffer
     * is not kept.
     */
    public final MediaBufferImpl createMediaBufferForType(String mimeType) {
        if (this.isVideoMimeType(mimeType)) {
            MediaBufferImpl mediaBuffer = new MediaBufferImpl(mimeType, this, this.synchronizer, this.drmController);
            return this.createVideoPlayer(mediaBuffer) ? mediaBuffer : null;
        } else if (this.isAudioMimeType(mimeType)) {
            MediaBufferImpl mediaBuffer = new MediaBufferImpl(mimeType, this, this.synchronizer, this.drmController);
            return this.createAudioPlayer(mediaBuffer) ? mediaBuffer : null;
        } else {
            return null;
        }
    }
}
