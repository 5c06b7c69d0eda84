package com.valsafen.android.internal.qualitylistevent;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;
import com.valsafen.android.internal.event.EventImpl;

import java.util.Date;

/**
 * Base for events about a list of qualities of a media track, held as passed in.
 */
public abstract class BaseQualityListEvent<Q extends Quality, E extends Event<E>> extends EventImpl<E> {
    protected final QualityList<Q> qualities;

    public BaseQualityListEvent(EventType<E> type, Date date, QualityList<Q> qualities) {
        super(type, date);
        this.qualities = qualities;
    }

    public QualityList<Q> getQualities() {
        return qualities;
    }
}
