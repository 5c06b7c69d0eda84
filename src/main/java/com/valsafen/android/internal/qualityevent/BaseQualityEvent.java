package com.valsafen.android.internal.qualityevent;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.internal.event.EventImpl;

import java.util.Date;

/**
 * Base for events about one quality of a media track, held as passed in.
 */
public abstract class BaseQualityEvent<Q extends Quality, E extends Event<E>> extends EventImpl<E> {
    protected final Q quality;

    public BaseQualityEvent(EventType<E> type, Date date, Q quality) {
        super(type, date);
        this.quality = quality;
    }

    public Q getQuality() {
        return quality;
    }
}
