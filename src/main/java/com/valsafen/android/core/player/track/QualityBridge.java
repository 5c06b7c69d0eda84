package com.valsafen.android.core.player.track;

/**
 * A quality of a track of the core.
 */
public interface QualityBridge {
    String getId();

    int getUid();

    String getName();

    long getBandwidth();

    String getCodecs();
}
