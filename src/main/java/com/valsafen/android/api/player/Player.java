/*
 * Combines the player's state and controls behind one interface that is also an EventDispatcher of
 * PlayerEvent. Writable state comes in getter and setter pairs, while track lists, ads, ABR,
 * metrics, network, latency and HESP are reached through their own objects.
 */
package com.valsafen.android.api.player;

import android.view.Surface;

import com.valsafen.android.api.Integration;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.network.Network;
import com.valsafen.android.api.player.theolive.TheoLive;
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.api.player.track.texttrack.TextTrackList;
import com.valsafen.android.api.player.track.texttrack.TextTrackStyle;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;

import java.util.Date;

/**
 * The player of a {@code ValsaFenView}: its source, playback state and controls, tracks, ads and
 * the events it dispatches.
 */
public interface Player extends EventDispatcher<PlayerEvent> {
    void addIntegration(Integration integration);

    void removeIntegration(Integration integration);

    Abr getAbr();

    Ads getAds();

    MediaTrackList<AudioQuality> getAudioTracks();

    MediaTrackList<VideoQuality> getVideoTracks();

    TextTrackList getTextTracks();

    TextTrackStyle getTextTrackStyle();

    TimeRanges getBuffered();

    TimeRanges getPlayed();

    TimeRanges getSeekable();

    Date getCurrentProgramDateTime();

    void setCurrentProgramDateTime(Date currentProgramDateTime);

    double getCurrentTime();

    void setCurrentTime(double timeInSeconds);

    double getDuration();

    String getError();

    HespApi getHespApi();

    LatencyManager getLatencyManager();

    Metrics getMetrics();

    Network getNetwork();

    double getPlaybackRate();

    void setPlaybackRate(double playbackRate);

    PreloadType getPreload();

    /**
     * Takes one of NONE, METADATA or AUTO, each carrying its lowercase name string.
     */
    void setPreload(PreloadType preload);

    /**
     * Returns one of the ReadyState values, ordered from HAVE_NOTHING to HAVE_ENOUGH_DATA, so
     * states can be compared by their order.
     */
    ReadyState getReadyState();

    SourceDescription getSource();

    /**
     * The source can be set as a full SourceDescription here or as a plain string through setSrc.
     */
    void setSource(SourceDescription source);

    String getSrc();

    void setSrc(String src);

    TheoLive getTheoLive();

    int getVideoHeight();

    int getVideoWidth();

    double getVolume();

    void setVolume(double volume);

    boolean isAutoplay();

    void setAutoplay(boolean autoplay);

    boolean isEnded();

    boolean isMuted();

    void setMuted(boolean muted);

    boolean isPaused();

    boolean isSeeking();

    void play();

    void pause();

    void stop();

    /**
     * Takes FIT, FILL or ASPECT_FILL, which decide whether the video is scaled, stretched or
     * cropped to the view.
     */
    void setAspectRatio(AspectRatio aspectRatio);

    /**
     * Hands the player a surface with its width and height; RenderingTarget includes a CUSTOM
     * value alongside the view-based targets.
     */
    void setCustomSurface(Surface surface, int width, int height);

    void setRenderingTarget(RenderingTarget renderingTarget);
}
