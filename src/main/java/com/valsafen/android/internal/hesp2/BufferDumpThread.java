/*
 * Logs a pair of sample buffer pools every ten seconds until it is interrupted, then clears the
 * matching static fields in HespDebug. HespDebug.stopWorker interrupts it and relies on that
 * cleanup.
 */
package com.valsafen.android.internal.hesp2;

import com.valsafen.android.internal.sample.SampleBufferPool;

public class BufferDumpThread extends Thread {
    public final SampleBufferPool firstBuffer;
    public final SampleBufferPool secondBuffer;

    public BufferDumpThread(final String name, final SampleBufferPool firstBuffer, final SampleBufferPool secondBuffer) {
        super(name);
        this.firstBuffer = firstBuffer;
        this.secondBuffer = secondBuffer;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            HespDebug.logBufferPair(HespDebug.BUFFERS_HEADER, this.firstBuffer, this.secondBuffer);
            try {
                Thread.sleep(10_000);
            } catch (final Exception e) {
                // Interrupting the sleep throws and clears the interrupted flag, so without this
                // break the isInterrupted check would pass and logging would go on.
                break;
            }
        }
        HespDebug.worker = null;
        HespDebug.firstBuffer = null;
        HespDebug.secondBuffer = null;
    }
}
