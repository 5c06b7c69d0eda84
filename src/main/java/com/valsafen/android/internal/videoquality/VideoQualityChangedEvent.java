/*
 * Event reporting a new active video quality. Unlike VideoChangeEvent, the caller supplies the
 * event type, and BaseQualityEvent holds the quality.
 */
package com.valsafen.android.internal.videoquality;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.video.ActiveQualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.text.TextAppender;
import com.valsafen.android.internal.qualityevent.BaseQualityEvent;

import java.util.Date;

public class VideoQualityChangedEvent extends BaseQualityEvent<VideoQuality, ActiveQualityChangedEvent> implements ActiveQualityChangedEvent {

    public VideoQualityChangedEvent(EventType<ActiveQualityChangedEvent> eventType, Date date, VideoQuality videoQuality) {
        super(eventType, date, videoQuality);
    }

    @Override
    public String toString() {
        // Reads the inherited quality field directly and hands it, the base text and " }" to
        // TextAppender.append.
        return TextAppender.append(new StringBuilder("video.ActiveQualityChangedEvent{quality=")
                .append(quality),
                super.toString(), " }");
    }
}
