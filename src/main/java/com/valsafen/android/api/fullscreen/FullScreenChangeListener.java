package com.valsafen.android.api.fullscreen;

/**
 * Told when the player view enters or exits full screen.
 */
public interface FullScreenChangeListener {
    void onEnterFullScreen();

    void onExitFullScreen();
}
