package com.valsafen.android.api.pip;

/**
 * The picture-in-picture mode of a player view.
 */
public interface PiPManager {
    boolean isInPiP();

    void exitPiP();
}
