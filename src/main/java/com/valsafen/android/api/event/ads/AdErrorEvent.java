package com.valsafen.android.api.event.ads;

/**
 * An ad met an error.
 */
public interface AdErrorEvent extends SingleAdEvent<AdErrorEvent> {
    String getError();
}
