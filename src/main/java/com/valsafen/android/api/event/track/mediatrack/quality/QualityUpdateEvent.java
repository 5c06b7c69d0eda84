package com.valsafen.android.api.event.track.mediatrack.quality;

/**
 * The data of a quality changed.
 */
public interface QualityUpdateEvent extends QualityEvent<QualityUpdateEvent> {
}
