/*
 * Controls one player's single source in Android types. Setting a source, reset and destroy report
 * their outcome through a ResultCallback, and the other calls are synchronous getters and setters.
 * The surface and aspect ratio connect the player to a view, and the ABR, HESP, latency and
 * metrics accessors open sub-APIs of the same player.
 */
package com.valsafen.android.core.player;

import android.view.Surface;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.AspectRatio;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.internal.util.ResultCallback;

import java.util.Date;

/**
 * Playback of one source: what every content player offers, whatever plays the media.
 */
public interface BasicContentPlayer {
    /**
     * The config is passed together with the source, and completion or failure arrives through the
     * callback rather than as a return value.
     */
    void setSource(SourceDescription source, ValsaFenConfig config, ResultCallback<Void> callback);

    SourceDescription getSource();

    void play();

    void pause();

    boolean isPaused();

    boolean isEnded();

    boolean isSeeking();

    double getCurrentTime();

    void setCurrentTime(double currentTime);

    /**
     * Gives the position as a wall-clock Date, next to the numeric getCurrentTime.
     */
    Date getCurrentProgramDateTime();

    void setCurrentProgramDateTime(Date currentProgramDateTime);

    double getDuration();

    double getPlaybackRate();

    void setPlaybackRate(double playbackRate);

    double getVolume();

    void setVolume(double volume);

    boolean isMuted();

    void setMuted(boolean muted);

    PreloadType getPreload();

    void setPreload(PreloadType preload);

    ReadyState getReadyState();

    TimeRanges getBuffered();

    TimeRanges getPlayed();

    TimeRanges getSeekable();

    int getVideoWidth();

    int getVideoHeight();

    String getError();

    Surface getSurface();

    void setSurface(Surface surface);

    void setAspectRatio(AspectRatio aspectRatio);

    Abr getAbr();

    HespApi getHespApi();

    LatencyManager getLatencyManager();

    Metrics getMetrics();

    /**
     * Both reset and destroy take a callback, so their work may finish after the call returns.
     */
    void reset(ResultCallback<Void> callback);

    void destroy(ResultCallback<Void> callback);
}
