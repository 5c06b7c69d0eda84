package com.valsafen.android.api.event.player.theolive;

import com.valsafen.android.api.event.Event;

/**
 * An event of a THEOlive channel.
 */
public interface TheoLiveEvent<E extends TheoLiveEvent<E>> extends Event<E> {
}
