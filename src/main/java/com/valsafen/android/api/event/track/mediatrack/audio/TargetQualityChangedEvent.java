/*
 * Event interface carrying the new target qualities of an audio track as a QualityList of
 * AudioQuality, the same list type MediaTrack exposes.
 */
package com.valsafen.android.api.event.track.mediatrack.audio;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;

/**
 * The target qualities of the track changed.
 */
public interface TargetQualityChangedEvent extends Event<TargetQualityChangedEvent> {
    QualityList<AudioQuality> getQualities();
}
