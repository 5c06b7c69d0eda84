package com.valsafen.android.api.event.ads;

/**
 * An ad break changed.
 */
public interface AdBreakChangeEvent extends AdBreakEvent<AdBreakChangeEvent> {
}
