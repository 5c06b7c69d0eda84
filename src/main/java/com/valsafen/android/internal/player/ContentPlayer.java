/*
 * Sets out what a content player offers beyond basic playback: invalidation with an exception,
 * video, audio and text track lists, a custom surface, preloading a source and switching to it, a
 * rendering target, and integrations looked up by type. It dispatches player events itself,
 * including to listeners registered for every event.
 */
package com.valsafen.android.internal.player;

import android.view.Surface;

import com.valsafen.android.api.Integration;
import com.valsafen.android.api.IntegrationType;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.player.RenderingTarget;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.core.player.BasicContentPlayer;
import com.valsafen.android.internal.event.EventDispatcherWithAll;
import com.valsafen.android.internal.tracks.AudioTrackList;
import com.valsafen.android.internal.tracks.VideoTrackList;
import com.valsafen.android.internal.texttrack2.TextTrackListImpl;

/**
 * Typing the dispatcher with PlayerEvent<?> lets one dispatcher carry every kind of player event,
 * so an all-event listener receives each of them.
 */
public interface ContentPlayer extends BasicContentPlayer, EventDispatcherWithAll<PlayerEvent<?>> {

    void invalidatePlayer(ValsaFenException exception);
    boolean isInvalid();

    VideoTrackList getVideoTracks();

    AudioTrackList getAudioTracks();

    TextTrackListImpl getTextTracks();

    void setCustomSurface(Surface surface, int width, int height);

    void preloadSource(SourceDescription source, ValsaFenConfig configuration);
    void switchToPreloaded();

    RenderingTarget getRenderingTarget();

    void setRenderingTarget(RenderingTarget renderingTarget);

    Integration getIntegration(IntegrationType type);
    void addIntegration(Integration integration);
    void removeIntegration(Integration integration);
}
