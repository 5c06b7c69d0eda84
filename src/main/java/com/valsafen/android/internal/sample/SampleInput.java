package com.valsafen.android.internal.sample;

import java.nio.ByteBuffer;

/**
 * Data appended to a buffer, queued for its parser: the bytes, the time in microseconds that the
 * core gave with them (added to their sample times), and the core's callback id, completed once
 * the input is parsed. No data marks the end of the stream.
 */
public class SampleInput {
    public final int callback;
    public final ByteBuffer data;
    public final long endUs;

    public SampleInput(int callback, ByteBuffer data, long endUs) {
        this.callback = callback;
        this.data = data;
        this.endUs = endUs;
    }

    public int getCallback() {
        return callback;
    }

    public ByteBuffer getData() {
        return data;
    }

    public long getEndUs() {
        return endUs;
    }

    public boolean isEndOfStream() {
        return data == null;
    }

    public boolean isInitSegment() {
        return false;
    }

    /**
     * This input as an init segment; null for media data.
     */
    public InitSegment getInitSegment() {
        return null;
    }
}
