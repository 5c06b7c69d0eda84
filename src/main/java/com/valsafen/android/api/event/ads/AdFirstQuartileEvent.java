package com.valsafen.android.api.event.ads;

/**
 * An ad played its first quarter.
 */
public interface AdFirstQuartileEvent extends SingleAdEvent<AdFirstQuartileEvent> {
}
