/*
 * Codec operations that can be blacklisted. Each constant's name is the key of a JSON array in the
 * config.
 */
package com.valsafen.android.internal.mediacodec;

public enum CodecMethod {
    setOutputSurface
}
