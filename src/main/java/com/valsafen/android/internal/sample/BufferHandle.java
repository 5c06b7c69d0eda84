package com.valsafen.android.internal.sample;

/**
 * The output side of a buffer: samples handed on to playback, flushed on seek, stopped on end.
 */
public interface BufferHandle {
    int pushSample(MediaSample sample);

    void flush();

    void stop();

    MediaSample getLastSample();
}
