package com.valsafen.android.api.event.ads;

/**
 * An ad played half of its duration.
 */
public interface AdMidpointEvent extends SingleAdEvent<AdMidpointEvent> {
}
