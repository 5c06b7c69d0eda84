/*
 * Reads and sets the core's ABR strategy, one of three types with an initial bitrate that may be
 * null, and its target buffer.
 */
package com.valsafen.android.core.player.abr;

/**
 * The ABR controller of the core.
 */
public interface AbrControllerBridge {
    enum StrategyType {
        PERFORMANCE,
        QUALITY,
        BANDWIDTH
    }

    StrategyType getStrategyType();

    Long getInitialBitrate();

    void setAbrStrategy(StrategyType type, Long initialBitrate);

    int getTargetBuffer();

    void setTargetBuffer(int targetBuffer);
}
