/*
 * Carries the audio qualities that are now the target. It hands them, with the event type and
 * date, to the base quality-list event.
 */
package com.valsafen.android.internal.audiotrackevent;

import android.text.TextUtils;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.audio.TargetQualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.text.TextAppender;
import com.valsafen.android.internal.qualitylistevent.BaseQualityListEvent;

import java.util.Date;

public class AudioTargetQualityChangedEvent extends BaseQualityListEvent<AudioQuality, TargetQualityChangedEvent> implements TargetQualityChangedEvent {

    public AudioTargetQualityChangedEvent(EventType<TargetQualityChangedEvent> eventType, Date date, QualityList<AudioQuality> audioQualities) {
        super(eventType, date, audioQualities);
    }

    @Override
    public String toString() {
        // TextUtils.join puts commas between the qualities' own texts with no spaces, so two
        // qualities read like a,b. An empty list leaves nothing after qualities= before the base
        // text and " }".
        return TextAppender.append(new StringBuilder("audio.TargetQualityChangedEvent{qualities=")
                .append(TextUtils.join(",", qualities)),
                super.toString(), " }");
    }
}
