package com.valsafen.mediacodec.bridge;

/**
 * The media pipeline that the core plays through: created per player by the factory, destroyed
 * with it.
 */
public interface MediaController {
    void destroy();
}
