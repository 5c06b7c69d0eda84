package com.valsafen.android.api;

/**
 * Settings of one player view.
 */
public interface ValsaFenSettings {
    /** Whether playback goes on while the view's activity is paused. */
    boolean allowBackgroundPlayback();

    void setAllowBackgroundPlayback(boolean allowBackgroundPlayback);
}
