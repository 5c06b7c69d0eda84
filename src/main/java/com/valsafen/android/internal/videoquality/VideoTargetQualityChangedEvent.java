/*
 * Event reporting a new list of target video qualities; the caller supplies the event type, and
 * BaseQualityListEvent holds the list.
 */
package com.valsafen.android.internal.videoquality;

import android.text.TextUtils;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.video.TargetQualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.text.TextAppender;
import com.valsafen.android.internal.qualitylistevent.BaseQualityListEvent;

import java.util.Date;

public class VideoTargetQualityChangedEvent extends BaseQualityListEvent<VideoQuality, TargetQualityChangedEvent> implements TargetQualityChangedEvent {

    public VideoTargetQualityChangedEvent(EventType<TargetQualityChangedEvent> eventType, Date date, QualityList<VideoQuality> videoQualities) {
        super(eventType, date, videoQualities);
    }

    @Override
    public String toString() {
        // TextUtils.join puts a single comma with no space between the inherited qualities. The
        // joined text, the base text and " }" then go to TextAppender.append.
        return TextAppender.append(new StringBuilder("video.TargetQualityChangedEvent{qualities=")
                .append(TextUtils.join(",", qualities)),
                super.toString(), " }");
    }
}
