/*
 * Quality-update event that keeps the type and date from its base and changes only how it is
 * rendered as text.
 */
package com.valsafen.android.internal.qualityevents;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.quality.QualityUpdateEvent;
import com.valsafen.android.internal.text.TextAppender;

import java.util.Date;

public class QualityUpdateEventImpl extends BaseQualityEvent<QualityUpdateEvent> implements QualityUpdateEvent {
    public QualityUpdateEventImpl(EventType<QualityUpdateEvent> eventType, Date date) {
        super(eventType, date);
    }

    @Override
    public String toString() {
        return TextAppender.join(new StringBuilder("QualityUpdateEvent{"), super.toString(), " }");
    }
}
