package com.valsafen.android.internal.sample;

import java.nio.ByteBuffer;

/**
 * An appended init segment (moov), which tells the parser the buffer's track.
 */
public class InitSegment extends SampleInput {
    public InitSegment(int callback, ByteBuffer data) {
        super(callback, data, 0L);
    }

    @Override
    public boolean isInitSegment() {
        return true;
    }

    @Override
    public InitSegment getInitSegment() {
        return this;
    }
}
