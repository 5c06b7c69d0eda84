/*
 * Event interface reporting the player's new source description together with a playback pipeline
 * value.
 */
package com.valsafen.android.api.event.player;

import com.valsafen.android.api.source.PlaybackPipeline;
import com.valsafen.android.api.source.SourceDescription;

/**
 * The source of the player changed.
 */
public interface SourceChangeEvent extends PlayerEvent<SourceChangeEvent> {
    SourceDescription getSource();
    PlaybackPipeline getPlaybackPipeline();
}
