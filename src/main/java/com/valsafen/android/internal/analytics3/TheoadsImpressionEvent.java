/*
 * Serializes an impression event as a three-element JSON array holding the sequence number, the
 * numeric id of the event type and the event time, in that order.
 */
package com.valsafen.android.internal.analytics3;

import com.google.gson.JsonArray;

public final class TheoadsImpressionEvent extends Event2 {

    public TheoadsImpressionEvent() {
        super(EventType2.THEOADS_IMPRESSION);
    }

    @Override
    public JsonArray serialize() {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(Long.valueOf(getSequenceNumber()));
        jsonArray.add(Integer.valueOf(getEventType().getId()));
        jsonArray.add(Long.valueOf(getEventTime()));
        return jsonArray;
    }
}
