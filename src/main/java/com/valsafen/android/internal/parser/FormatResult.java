package com.valsafen.android.internal.parser;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * The decoder format read from an init segment; the buffers stamp each sample with the instance
 * current when it arrived, so a new instance marks a format change.
 */
public class FormatResult {
    public final MediaFormat format;

    public FormatResult(MediaFormat format) {
        this.format = format;
    }

    public ByteBuffer getByteBuffer(String name) {
        return format.getByteBuffer(name);
    }
}
