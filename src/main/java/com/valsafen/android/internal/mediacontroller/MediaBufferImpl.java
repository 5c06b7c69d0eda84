/*
 * Adapts the inherited segment buffer to the MediaBuffer interface by taking times in seconds and
 * passing them on in microseconds. Appends queue either timed samples or init segments, while
 * removals and the append window trim the inherited sample buffer. Buffered ranges are cached:
 * onBufferUpdated marks them dirty, and getBuffered rebuilds them on demand from the sample
 * buffer's boundary points into a list exposed through a single fixed view.
 */
package com.valsafen.android.internal.mediacontroller;

import com.valsafen.android.internal.sample.InitSegment;
import com.valsafen.android.internal.sample.PlayerSegmentBufferBase;
import com.valsafen.android.internal.sample.SampleInput;
import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.bridge.timeranges.TimeRange;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.event.DrmRequestEventHelper;
import com.valsafen.mediacodec.event.EventDispatcher;
import com.valsafen.mediacodec.playerext.AVSynchronizer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaBufferImpl extends PlayerSegmentBufferBase implements MediaBuffer {

    public static final String TAG2 = "HESP_MediaBufferImpl";
    /**
     * Set by onBufferUpdated, which may run on another thread, hence volatile; getBuffered clears
     * it before rebuilding, so an update arriving mid-rebuild marks the ranges dirty again and is
     * picked up on the next call.
     */
    public volatile boolean rangesDirty;
    public final ArrayList<TimeRange> bufferedRanges = new ArrayList();
    /**
     * The view wraps the same list, so getBuffered hands out this one object every time and its
     * contents change when the list is rebuilt.
     */
    public final TimeRanges bufferedRangesView = new TimeRanges(bufferedRanges);
    public String mimeType2;


    public String getMimeType() {
        return mimeType2;
    }

    /**
     * The buffer is rewound so that it is queued from position zero. The seconds timestamp is
     * truncated to whole microseconds, so 1.25 gives 1250000.
     */
    public void appendData(ByteBuffer data, double ts, int segmentId) throws MediaBuffer.AppendNotPossibleException {
        ((Buffer) data).rewind();
        long timeUs = (long)(ts * 1000000);
        queueSample(new SampleInput(segmentId, data, timeUs));
    }


    /**
     * A segment with no timestamp is queued at time zero.
     */
    public void appendData(ByteBuffer data, int segmentId) throws MediaBuffer.AppendNotPossibleException {
        appendData(data, 0, segmentId);
    }

    /**
     * Init segments go through the same queueSample path as media data, but carry no timestamp.
     */
    public void appendInitializer(ByteBuffer buf, int segmentId) throws MediaBuffer.AppendNotPossibleException {
        queueSample(new InitSegment(segmentId, buf));
    }


    public MediaBufferImpl(String mimeType, EventDispatcher eventDispatcher, AVSynchronizer synchronizer, DrmRequestEventHelper drmRequestEventHelper) {
        super(mimeType, eventDispatcher, synchronizer, drmRequestEventHelper);
        this.mimeType2 = mimeType;
        this.rangesDirty = false;
    }

    /**
     * Both ends are converted to microseconds by truncation, so 2.5 to 4.0 removes 2500000 to
     * 4000000; marking the ranges dirty afterwards makes the next getBuffered reflect the removal.
     */
    public void remove(double start, double end) {
        long startUs = (long)(start * 1000.0D * 1000.0D);
        long endUs = (long)(end * 1000.0D * 1000.0D);
        this.removeSamples(startUs, endUs);
        this.onBufferUpdated();
    }

    @Override
    public void onBufferUpdated() {
        this.rangesDirty = true;
    }

    /**
     * The rebuild happens only when something changed since the last call; otherwise the cached
     * list is returned untouched.
     */
    public TimeRanges getBuffered() {
        if (this.rangesDirty) {
            this.rangesDirty = false;
            this.rebuildBufferedRanges();
        }

        return this.bufferedRangesView;
    }

    /**
     * The list is cleared first, then refilled from consecutive point pairs converted to seconds:
     * points 0, 2000000, 5000000, 6000000 give ranges 0–2 and 5–6. A trailing point without a
     * partner adds no range.
     */
    public final void rebuildBufferedRanges() {
        this.bufferedRanges.clear();
        List<Long> points;
        // Only the read of the sample buffer is held under the lock on this; clearing and
        // refilling the cached list happen outside it.
        synchronized(this) {
            points = this.sampleBuffer.buildTimeRanges();
        }

        // Boundary points come in start/end pairs, in microseconds.
        Iterator i = points.iterator();
        Long lastPoint = null;

        while(i.hasNext()) {
            Long point = (Long)i.next();
            if (lastPoint != null) {
                this.bufferedRanges.add(new TimeRange((double)lastPoint / 1000000.0D, (double)point / 1000000.0D));
                lastPoint = null;
            } else {
                lastPoint = point;
            }
        }

    }

    public void abort() {
        this.abort2();
    }

    /**
     * An abort dropped the data still queued.
     */
    public boolean isStale() {
        return aborted;
    }

    /**
     * Uses the inherited video flag to choose which end-of-stream state the synchronizer reports.
     */
    public boolean isFinished() {
        return video ? synchronizer.isVideoEndOfStream() : synchronizer.isAudioEndOfStream();
    }

    public void close() {
        destroy();
    }

    /**
     * Seconds are truncated to microseconds before being handed to setRemoveRange.
     */
    public void setAppendWindow(double startTime, double endTime) {
        this.setRemoveRange((long)(startTime * 1000.0D * 1000.0D), (long)(endTime * 1000.0D * 1000.0D));
    }
}
