package com.valsafen.android.api.event.ads;

/**
 * An ad break was removed.
 */
public interface RemoveAdBreakEvent extends AdBreakEvent<RemoveAdBreakEvent> {
}
