package com.valsafen.android.api.event.ads;

/**
 * An ad played three quarters of its duration.
 */
public interface AdThirdQuartileEvent extends SingleAdEvent<AdThirdQuartileEvent> {
}
