/*
 * Describes one quality of a media track, with its id, uid, name, bandwidth and codecs, and
 * dispatches quality events. AudioQuality and VideoQuality extend it.
 */
package com.valsafen.android.api.player.track.mediatrack.quality;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.track.mediatrack.quality.QualityEvent;

/**
 * A quality (representation) of a media track.
 */
public interface Quality extends EventDispatcher<QualityEvent<?>> {
    String getId();

    int getUid();

    String getName();

    long getBandwidth();

    String getCodecs();
}
