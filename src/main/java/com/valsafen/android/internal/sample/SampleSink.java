/*
 * Receiving side of a track's samples: queues input, removes time ranges, reports held data and
 * notifies a listener when samples are added.
 */
package com.valsafen.android.internal.sample;

public interface SampleSink {

    void removeSamples(long startTime, long endTime);

    void setSamplesListener(SamplesAddedListener samplesListener);

    boolean queueSample(SampleInput holder);

    boolean hasData();

    void destroy();

    SampleBufferPool getBufferPool();

    BufferHandle getBufferType();

    interface SamplesAddedListener {

        void onSamplesAdded(boolean deadlineShifted);
    }
}
