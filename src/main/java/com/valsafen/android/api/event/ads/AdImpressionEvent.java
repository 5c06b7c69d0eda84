package com.valsafen.android.api.event.ads;

/**
 * An ad made its impression.
 */
public interface AdImpressionEvent extends SingleAdEvent<AdImpressionEvent> {
}
