package com.valsafen.android.api.event.track.mediatrack.video;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;

/**
 * The active quality of the track changed.
 */
public interface ActiveQualityChangedEvent extends Event<ActiveQualityChangedEvent> {
    VideoQuality getQuality();
}
