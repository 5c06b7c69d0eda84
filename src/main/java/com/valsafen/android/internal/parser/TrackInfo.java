package com.valsafen.android.internal.parser;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One track of an init segment: its codec, sizes, codec data, time scale and the sample defaults
 * that fragments fall back on. Durations are in microseconds, 0 when unknown.
 */
public class TrackInfo {
    public long trackId;
    public String handlerType;
    public String sampleEntryType;
    public long timescale;
    public long duration;
    public long alternateDuration;
    public int width;
    public int height;
    public int channelCount;
    public int sampleRate;
    public final List<ByteBuffer> codecData = new ArrayList<>();
    public long defaultSampleDuration;
    public long defaultSampleSize;
    public boolean defaultSampleNonSync;

    public long getDuration() {
        return duration;
    }

    public long getAlternateDuration() {
        return alternateDuration;
    }
}
