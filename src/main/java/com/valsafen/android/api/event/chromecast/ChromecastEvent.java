package com.valsafen.android.api.event.chromecast;

import com.valsafen.android.api.event.Event;

/**
 * An event of the Chromecast integration.
 */
public interface ChromecastEvent<E extends ChromecastEvent<E>> extends Event<E> {
}
