/*
 * Fired when the active audio quality changes. It passes that quality, with the event type and
 * date it was created with, to the base quality event.
 */
package com.valsafen.android.internal.audiotrackevent;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.audio.ActiveQualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.text.TextAppender;
import com.valsafen.android.internal.qualityevent.BaseQualityEvent;

import java.util.Date;

public class AudioQualityChangedEvent extends BaseQualityEvent<AudioQuality, ActiveQualityChangedEvent> implements ActiveQualityChangedEvent {

    public AudioQualityChangedEvent(EventType<ActiveQualityChangedEvent> eventType, Date date, AudioQuality audioQuality) {
        super(eventType, date, audioQuality);
    }

    @Override
    public String toString() {
        // Starts the text with audio.ActiveQualityChangedEvent{quality= and the quality.
        // TextAppender then joins that with the base class's text and " }".
        return TextAppender.append(new StringBuilder("audio.ActiveQualityChangedEvent{quality=")
                .append(quality),
                super.toString(), " }");
    }
}
