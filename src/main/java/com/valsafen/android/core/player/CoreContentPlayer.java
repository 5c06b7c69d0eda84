/*
 * Gives the Android side the core player in types that a language bridge can pass. The source and
 * config go in as strings, preload is a string, ready state an int and the program date time an
 * epoch number. The results of setSource, reset and destroy come back through a Callback of
 * String. Events flow the other way through the EventsListener set on it, each carrying plain
 * numbers and strings. Track lists, metrics, ABR, HESP and latency are reached through further
 * bridge objects that the player hands out.
 */
package com.valsafen.android.core.player;

import android.view.Surface;

import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.core.player.abr.AbrControllerBridge;
import com.valsafen.android.core.player.metrics.MetricsBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;

/**
 * The content player of the core (the JavaScript player), as the Android side reads and drives it.
 * Its state changes come back through an {@link EventsListener}.
 */
public interface CoreContentPlayer {
    interface EventsListener {
        void onCanPlay();

        void onCanPlayThrough();

        /**
         * Reports the whole content protection failure as separate fields: a code and message, a
         * URL and its status code, a status name, the response data and a system code.
         */
        void onContentProtectionError(int code, String message, String url, int statusCode,
                                      String contentProtectionStatusName, String responseData, int systemCode);

        void onContentProtectionSuccess();

        void onDurationChange(double newDuration);

        void onEnded();

        void onError(int errorCode, String errorMessage);

        void onLoadStart();

        void onLoadedData();

        void onLoadedMetadata();

        void onMediaEncrypted(String initDataType, String initData);

        void onNoSupportedRepresentationFound();

        void onPause();

        void onPlay();

        void onPlaying();

        void onProgress();

        void onRateChange(double newRate);

        void onReadyStateChange(double currentTime, int readyStateNum);

        void onResize(int videoWidth, int videoHeight);

        void onSeeked(double seekTime);

        void onSeeking(double seekTime);

        void onSegmentNotFound(double segmentEndTime, String segmentURL, int reason);

        void onSourceChange();

        void onTimeUpdate(double currentTime);

        void onVolumeChange(double newVolume, boolean muted);

        void onWaiting();
    }

    void setEventsListener(EventsListener listener);

    void setSource(String source, String config, Callback<String> callback);

    void play();

    void pause();

    void reset(Callback<String> callback);

    void destroy(Callback<String> callback);

    boolean isPaused();

    boolean isEnded();

    boolean isSeeking();

    boolean isMuted();

    void setMuted(boolean muted);

    double getCurrentTime();

    void setCurrentTime(double currentTime);

    /**
     * Returns a boxed Double, unlike the other getters, so the result may be null. The matching
     * setter takes a long epoch.
     */
    Double getCurrentProgramDateTimeEpoch();

    void setCurrentProgramDateTimeEpoch(long epoch);

    double getDuration();

    double getPlaybackRate();

    void setPlaybackRate(double playbackRate);

    double getVolume();

    void setVolume(double volume);

    String getPreloadString();

    void setPreloadString(String preload);

    int getReadyStateNum();

    int getVideoWidth();

    int getVideoHeight();

    void setSurface(Surface surface);

    /**
     * The buffered, played and seekable ranges use this package's TimeRanges, not the api
     * TimeRanges that BasicContentPlayer returns.
     */
    TimeRanges getBufferedBridge();

    TimeRanges getPlayedBridge();

    TimeRanges getSeekableBridge();

    TextTrackListBridge getTextTrackListBridge();

    MediaTrackListBridge getAudioTrackListBridge();

    MediaTrackListBridge getVideoTrackListBridge();

    HespApi getHespApi();

    MetricsBridge getMetricsBridge();

    AbrControllerBridge getAbrControllerBridge();

    LatencyManager getLatencyManagerBridge();
}
