package com.valsafen.android.internal.sample;

import com.valsafen.android.internal.parser.FormatResult;

import java.nio.ByteBuffer;

/**
 * One coded sample: decode time, presentation time and duration in microseconds, its bytes, whether
 * decoding can start at it, and the format it was buffered under.
 */
public class MediaSample {
    public long time;
    public long pts;
    public long duration;
    public ByteBuffer data;
    public boolean sync;
    public FormatResult format;

    public MediaSample(long time, ByteBuffer data, long pts, long duration) {
        this.time = time;
        this.data = data;
        this.pts = pts;
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }

    public long getPts() {
        return pts;
    }

    public long getDuration() {
        return duration;
    }

    public int getLength() {
        return data != null ? data.remaining() : 0;
    }

    public boolean isSync() {
        return sync;
    }

    public FormatResult getFormat() {
        return format;
    }

    public void setFormat(FormatResult format) {
        this.format = format;
    }

    public ByteBuffer getBuffer() {
        return data;
    }

    /**
     * Gives the data back for reading from its start.
     */
    public void release() {
        if (data != null) {
            data.rewind();
        }
    }

    public long getStartTime() {
        return time;
    }

    /**
     * Moves the sample to start at the time; its duration stays.
     */
    public void setStartTime(long time) {
        this.time = time;
    }

    public long getEndTime() {
        return time + duration;
    }

    /**
     * Sets the duration so that the sample ends at the time.
     */
    public void setEndTime(long time) {
        this.duration = time - this.time;
    }
}
