package com.valsafen.android.api.event.ads;

import com.valsafen.android.api.ads.Ad;

/**
 * An ad event about one ad.
 */
public interface SingleAdEvent<E extends SingleAdEvent<E>> extends AdEvent<E> {
    Ad getAd();
}
