/*
 * A media sample that passes its time, data, presentation time and duration to MediaSample and
 * always reports itself as a sync sample.
 */
package com.valsafen.android.internal.sample;

import java.nio.ByteBuffer;

public class DecoderInputSample extends MediaSample {

    public DecoderInputSample(long time, ByteBuffer data, long presentationTime, long duration) {
        super(time, data, presentationTime, duration);
    }

    @Override
    public boolean isSync() {
        return true;
    }
}
