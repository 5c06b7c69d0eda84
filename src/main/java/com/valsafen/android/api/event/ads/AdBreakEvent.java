package com.valsafen.android.api.event.ads;

import com.valsafen.android.api.ads.AdBreak;

/**
 * An ad event about one ad break.
 */
public interface AdBreakEvent<E extends AdBreakEvent<E>> extends AdEvent<E> {
    AdBreak getAdBreak();
}
