package com.valsafen.android.internal.qualityevents;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.quality.QualityUpdateEvent;
import com.valsafen.android.internal.text.TextAppender;

import java.util.Date;

/**
 * Carries only the type and date kept by the base class.
 */
public class QualityUpdateEvent2 extends BaseQualityEvent<QualityUpdateEvent> implements QualityUpdateEvent {
    public QualityUpdateEvent2(EventType<QualityUpdateEvent> eventType, Date date) {
        super(eventType, date);
    }

    @Override
    public String toString() {
        // Wraps the base description inside a QualityUpdateEvent{ ... } label.
        return TextAppender.join(new StringBuilder("QualityUpdateEvent{"), super.toString(), " }");
    }
}
