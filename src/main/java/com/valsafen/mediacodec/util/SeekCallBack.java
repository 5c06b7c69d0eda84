package com.valsafen.mediacodec.util;

/**
 * Told how a seek of the player ended.
 */
public interface SeekCallBack {
    void onSeekComplete();

    void onSeekError(String errorMessage);
}
