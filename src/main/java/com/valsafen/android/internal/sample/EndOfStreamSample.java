package com.valsafen.android.internal.sample;

/**
 * Marks the end of a buffer's stream: no data, placed at the buffer's end time.
 */
public class EndOfStreamSample extends MediaSample {
    public EndOfStreamSample(long time) {
        super(time, null, time, 0L);
    }
}
