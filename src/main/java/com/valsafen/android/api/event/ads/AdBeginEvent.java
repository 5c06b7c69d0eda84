package com.valsafen.android.api.event.ads;

/**
 * An ad began.
 */
public interface AdBeginEvent extends SingleAdEvent<AdBeginEvent> {
}
