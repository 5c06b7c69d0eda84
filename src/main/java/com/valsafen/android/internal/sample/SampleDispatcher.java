package com.valsafen.android.internal.sample;

import com.valsafen.mediacodec.playerext.AVSynchronizer;

/**
 * Hands an audio buffer's samples on to playback once the synchronizer's clock reaches them, and
 * keeps the last one. Once stopped it takes no more until flushed.
 */
public class SampleDispatcher {
    public final AVSynchronizer synchronizer;
    public MediaSample lastSample;
    public boolean stopped;

    public SampleDispatcher(AVSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    public synchronized int pushSample(MediaSample sample) {
        if (stopped) {
            return SampleSource.RESULT_NO_BUFFER;
        }
        if (sample.getPts() > synchronizer.getCurrentTime()) {
            return SampleSource.RESULT_RETRY;
        }
        lastSample = sample;
        return SampleSource.RESULT_OK;
    }

    public synchronized void flush() {
        lastSample = null;
        stopped = false;
    }

    public synchronized void stop() {
        stopped = true;
    }

    public synchronized MediaSample getLastSample() {
        return lastSample;
    }
}
