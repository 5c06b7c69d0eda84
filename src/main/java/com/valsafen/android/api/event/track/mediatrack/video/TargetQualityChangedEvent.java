/*
 * Event interface carrying the new target qualities of a video track as a QualityList of
 * VideoQuality, the same list type MediaTrack exposes.
 */
package com.valsafen.android.api.event.track.mediatrack.video;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;

/**
 * The target qualities of the track changed.
 */
public interface TargetQualityChangedEvent extends Event<TargetQualityChangedEvent> {
    QualityList<VideoQuality> getQualities();
}
