package com.valsafen.android.core.player.track;

/**
 * The view side of a player that the core plays into: it reports the size of its view.
 */
public interface MediaPlayerContainer {
    int getWidth();

    int getHeight();
}
