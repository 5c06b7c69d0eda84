/*
 * Holds process-wide playback diagnostics as static state: counters and sums, tick counts reset in
 * one-second windows, timestamp cursors, byte formatters and background logging threads. The
 * update*Time methods set dumpRequested and may lower both minTimestamp and syncTimestamp. When
 * dumpRequested is set, applyTimeOffset restamps each sample from one of those cursors under the
 * shared lock and then advances that cursor. countAudioTick and countVideoTick feed
 * checkResetWindow, which zeroes both counts once more than a second has passed. stopWorker
 * interrupts the worker thread, and BufferDumpThread clears worker and both pool fields when it
 * exits.
 */
package com.valsafen.android.internal.hesp2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import com.valsafen.android.internal.mediacontroller.MediaBufferImpl;
import com.valsafen.android.internal.sample.MediaSample;
import com.valsafen.android.internal.sample.SampleBuffer;
import com.valsafen.android.internal.sample.SampleBufferPool;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.playerext.AudioBuffer;

import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class HespDebug {

    /**
     * Length of a tick-counting window in microseconds, compared against TimeUtils.nowMicros
     * differences; 1E06 is one second.
     */
    public static final double MICROS_THRESHOLD = 1E06;

    public static final int DEFAULT_LEVEL = 0;
    public static final int MIN_LEVEL = 0;
    public static final int MAX_DEBUG_LEVEL = 7;

    public static final int BUFFER_LIMIT = 0;

    public static final boolean SHOW_TIMING = false;

    public static final int MEMORY_INTERVAL_MS = 10_000;

    public static final boolean VERBOSE = false;

    public static final String TAG = "HESP_Test";
    public static boolean enabled;
    public static int queuedCount = 0;
    public static int dequeuedCount = 0;
    public static int errorCount = 0;
    public static double audioTicks = 0;
    public static double videoTicks = 0;
    public static int retryCount = 0;
    public static int flushCount = 0;
    public static int resetCount = 0;
    public static int skipCount = 0;
    public static int dropCount = 0;
    public static int pendingCount = 0;
    /**
     * Start of the current tick window in TimeUtils.nowMicros units, set by resetTicks.
     */
    public static double lastResetTime = 0;
    /**
     * Changed through setPlaybackRate, which leaves it as it is while tracingEnabled is set.
     */
    public static double playbackRate = 1.0;
    public static boolean tracingEnabled;
    public static boolean buffersEnabled;
    public static double inputDurationSum = 0;
    public static double inputBytesSum = 0;
    public static double outputDurationSum = 0;
    public static double outputBytesSum = 0;

    /**
     * Hash and index pairs recorded by markSeen; the list stays null until the first call creates
     * it.
     */
    public static List<Pair<Integer, Integer>> seenBuffers = null;

    public static Thread memoryThread = null;

    public static final int LOG_INTERVAL_MS = 10_000;

    public static final String BUFFERS_HEADER = "=============== Buffers";

    public static final boolean DUMP_ON_START = false;
    public static final int DUMP_LEVEL = 2;

    public static long[] bufferSizes = new long[10];

    /**
     * Output-side cursor for applyTimeOffset. The update methods and applyTimeOffset write it only
     * while holding lock, and volatile makes the latest value visible to other readers.
     */
    public static volatile long minTimestamp;

    /**
     * Input-side cursor for applyTimeOffset, kept under the same lock as minTimestamp.
     */
    public static volatile long syncTimestamp;

    /**
     * Guards both timestamp cursors and dumpRequested in the update methods and applyTimeOffset;
     * markSeen locks on the class instead, which is a different monitor.
     */
    public final static Object lock = new Object();

    public static final boolean THREAD_LVL = false;

    /**
     * Buffer dump thread. stopWorker interrupts it, and BufferDumpThread sets this back to null
     * when its loop ends.
     */
    public static Thread worker = null;

    public static SampleBufferPool firstBuffer;
    public static SampleBufferPool secondBuffer;

    /**
     * Set by each update*Time call; while it is false, applyTimeOffset returns without touching
     * the sample.
     */
    public static boolean dumpRequested = false;

    /**
     * Returns the compile-time DUMP_ON_START constant, so the answer cannot change at run time.
     */
    public static boolean isDumpEnabled() {
        return DUMP_ON_START;
    }

    public static boolean videoActive;
    public static boolean subtitleActive;
    public static boolean textActive;

    public static boolean timingEnabled;

    public static boolean audioActive;

    /**
     * Sized from bufferSizes.length so that the three arrays stay index-parallel; resizing
     * bufferSizes resizes these as well.
     */
    public static String[] bufferNames = new String[bufferSizes.length];
    public static boolean[] bufferFlags = new boolean[bufferSizes.length];

    public static double[] latencyHistogram = new double[21];
    public static double[] jitterHistogram = new double[21];

    public static boolean isTraceEnabled() {
        return false;
    }

    public static String getDumpDirectory() {
        // The trailing slash lets callers append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/hespdatadir/";
    }

    /**
     * Each call creates and starts a new sampling thread and overwrites memoryThread, so two calls
     * leave two threads running.
     */
    public static void startMemoryThread(final Context context) {
        memoryThread = new Thread(TAG + "#showMemory") {
            @Override
            public void run() {
                // The loop has no exit and sleep exceptions are swallowed, so the thread samples
                // until the process ends.
                while (true) {
                    logMemory(context);
                    try {
                        Thread.sleep(LOG_INTERVAL_MS);
                    } catch (Exception e) {
                        // keep sampling
                    }
                }
            }
        };
        memoryThread.start();
    }

    public static void logMemoryInfo(final Context context) {

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final Runtime runtime = Runtime.getRuntime();

        // getSystemService can return null, so memory is queried only when the service is
        // available.
        if (activityManager != null && runtime != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            MessageFormat.format("DVavail: {0} DVlow: {1} DVtotal: {2} DVthresh: {3} Memory class: {4} VMmax: {5} VMfree: {6} VMtotal: {7}",
                    memoryInfo.availMem,
                    memoryInfo.lowMemory,
                    memoryInfo.totalMem,
                    memoryInfo.threshold,
                    activityManager.getMemoryClass(),
                    runtime.maxMemory(),
                    runtime.freeMemory(),
                    runtime.totalMemory());
        }
    }

    public static void stopWorker() {
        final Thread current = worker;
        // A running worker clears firstBuffer and secondBuffer itself once the interrupt ends its
        // loop, so they are cleared here only when there is no worker.
        if (current != null) {
            current.interrupt();
        } else {
            firstBuffer = null;
            secondBuffer = null;
        }
    }

    public static void flush() {
    }

    public static void initDebug(final Context context) {
    }

    public static void stopDebug() {
    }

    public static void logCodecConfig(String tag, MediaSample sample) {
        sample.release();

        final String csd0 = bytesToHexString(sample.getFormat().getByteBuffer("csd-0"));
        final String csd1 = bytesToHexString(sample.getFormat().getByteBuffer("csd-1"));

        String audioConfig = bytesToHexLimited(sample.getBuffer(), 60);
    }

    public static void logSize(final int size) {
    }

    public static void logBuffer(final String label, final SampleBufferPool buffers) {
    }

    public static void logInt(final String name, final int value) {
    }

    public static void updateMinTime(final boolean dump, final long time) {
        synchronized (lock) {
            dumpRequested = dump;

            // This only lowers the cursors. With minTimestamp 5000, a time of 3000 sets both
            // cursors to 3000, while 7000 leaves them unchanged; dumpRequested is updated either
            // way.
            if (minTimestamp > time) {
                minTimestamp = time;
                syncTimestamp = minTimestamp;
            }
        }
    }

    public static void updateSyncTime(final boolean dump, final long time) {
        synchronized (lock) {
            dumpRequested = dump;
            // Compares against syncTimestamp instead, so this can raise minTimestamp. With min
            // 1000, sync 5000 and time 3000, both cursors become 3000.
            if (syncTimestamp > time) {
                minTimestamp = time;
                syncTimestamp = minTimestamp;
            }
        }
    }

    public static void updateMinTimeStrict(final boolean dump, final long time) {
        synchronized (lock) {

            dumpRequested = dump;

            // Both cursors must exceed time. With min 5000, sync 2000 and time 3000 nothing
            // changes, whereas updateMinTime would set both cursors to 3000.
            if (minTimestamp > time) {
                if (syncTimestamp > time) {
                    minTimestamp = time;
                    syncTimestamp = minTimestamp;
                }
            }

        }
    }

    public static void logNamedInt(String name, int count) {
    }

    public static void logBufferPair(String name, SampleBufferPool buffer1, SampleBufferPool buffer2) {
    }

    public static void logBuffers(String name, SampleBufferPool buffer1, SampleBufferPool buffer2) {
    }

    public static String bytesToHexString(final ByteBuffer buffer) {
        String retval = "";

        if (buffer == null) {
            return "";
        }

        // Walks the whole backing array and ignores position, limit and arrayOffset; array()
        // throws for buffers with no accessible array, such as read-only ones. The bytes 0x0A and
        // 0xFF give "0A FF " with a trailing space.
        for (byte b : buffer.array()) {
            retval += String.format("%02X ", b);
        }

        return retval;
    }

    public static String bytesToHexLimited(final ByteBuffer buffer, int limit) {

        if (buffer == null) {
            return "";
        }

        // The header records the buffer's own description, backing array length, array offset and
        // remaining count before the hex bytes.
        String retval = "buf: " + buffer + " size: " + buffer.array().length + " Off: " + buffer.arrayOffset() + " Rem: " + buffer.remaining() + " Buf: ";

        // Clamping means a limit of 60 on a 16-byte array prints 16 bytes; a negative limit prints
        // none.
        if (limit > buffer.array().length) {
            limit = buffer.array().length;
        }

        // Counts from index 0 of the backing array, not from position or arrayOffset.
        for (int i = 0; i < limit; i++) {
            retval += String.format("%02X ", buffer.array()[i]);
        }

        return retval;
    }

    public static String bytesToBinaryString(final ByteBuffer buffer) {
        String retval = "";

        if (buffer == null) {
            return "";
        }

        // Each byte becomes eight bits plus a space, so two bytes give 18 characters.
        for (byte b : buffer.array()) {
            retval = retval + byteToBinary(b) + " ";
        }

        return retval;
    }

    public static String bytesToBinaryLimited(final ByteBuffer buffer, int limit) {
        String retval = "";

        if (buffer == null) {
            return "";
        }

        // Clamps the same way as bytesToHexLimited: a limit of 8 on a 3-byte array renders 3
        // bytes.
        if (limit > buffer.array().length) {
            limit = buffer.array().length;
        }

        for (int i = 0; i < limit; i++) {
            retval = retval + byteToBinary(buffer.array()[i]) + " ";
        }

        return retval;
    }

    // Renders the byte as eight bits, most significant first.
    public static String byteToBinary(final byte value) {
        // Each mask tests one bit directly, so a negative byte such as -128 gives 10000000 with no
        // sign extension.
        String bits = (value & 0x80) == 0 ? "0" : "1";
        bits = bits + ((value & 0x40) == 0 ? "0" : "1");
        bits = bits + ((value & 0x20) == 0 ? "0" : "1");
        bits = bits + ((value & 0x10) == 0 ? "0" : "1");
        bits = bits + ((value & 8) == 0 ? "0" : "1");
        bits = bits + ((value & 4) == 0 ? "0" : "1");
        bits = bits + ((value & 2) == 0 ? "0" : "1");
        return bits + ((value & 1) == 0 ? "0" : "1");
    }

    public static void dumpBuffer(final boolean enable, final String name, final ByteBuffer buffer) {
    }

    public static void countAudioTick() {
        // Unless enabled is set, both the count and the window check are skipped.
        if (!enabled) {
            return;
        }
        audioTicks++;
        checkResetWindow();
    }

    public static void countVideoTick() {
        if (!enabled) {
            return;
        }
        videoTicks++;
        checkResetWindow();
    }

    public static void checkResetWindow() {
        double time = TimeUtils.nowMicros();

        // With lastResetTime at 5,000,000, a reading of 6,200,000 exceeds the one-second window
        // and resets the counts; 5,900,000 does not.
        if ((time - lastResetTime) > MICROS_THRESHOLD) {
            resetTicks();
        }
    }

    public static void resetTicks() {
        audioTicks = 0;
        videoTicks = 0;
        // The time taken after zeroing starts the next one-second window.
        lastResetTime = TimeUtils.nowMicros();
    }


    public static void logAudioLatency(final AudioBuffer buffer, long threshold) {
        if (buffer != null) {
            final long playbackHead = buffer.getPlaybackHeadPosition();
            final long framesIn = buffer.getAudioFramesIn();
            buffer.getPlaybackHeadPosition();
            // Pending frames expressed in microseconds.
            final long audioLatency = (framesIn - playbackHead) * 1000000L / buffer.getSampleRate();
        }
    }

    public static void logFrameRate(final long threshold) {

        if (!textActive) {
            return;
        }

        // Returning on zero avoids a division by zero below.
        if (threshold == 0) {
            return;
        }

        final long audioTargetFr = 1000000L / threshold;

    }

    public static boolean isVideoActive() {
        return videoActive;
    }

    public static boolean isAudioActive() {
        return audioActive;
    }

    public static boolean isSubtitleActive() {
        return subtitleActive;
    }

    public static void logDouble(final double value) {

    }

    public static void logEnabled(final boolean enabled) {
    }

    /**
     * Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0 and out-of-range values
     * clamp to the long limits.
     */
    public static long toLong(final double conn) {
        return (long)conn;
    }

    public static double setPlaybackRate(final double rate) {
        // While tracingEnabled is set, the requested rate is ignored and the current rate is
        // returned; otherwise the new rate is stored and returned.
        if (tracingEnabled) {
            return playbackRate;
        } else {
            return (playbackRate = rate);
        }
    }

    public static void applyTimeOffset(final MediaSample sample, boolean input) {
        if (!dumpRequested) {
            return;
        }
        synchronized (lock) {

            final long duration = sample.getDuration();
            final long timeDuration = sample.getEndTime() - sample.getStartTime();
            // Input samples are placed at syncTimestamp and output samples at minTimestamp. The
            // end keeps the original span, but the cursor advances by getDuration. With
            // syncTimestamp 1000, start 40, end 73 and duration 33, the sample spans 1000 to 1033
            // and syncTimestamp becomes 1033.
            if (input) {
                sample.setStartTime(syncTimestamp);
                sample.setEndTime(syncTimestamp + timeDuration);
                syncTimestamp += duration;

            } else {
                sample.setStartTime(minTimestamp);
                sample.setEndTime(minTimestamp + timeDuration);
                minTimestamp += duration;
            }
        }
    }

    public static void logMemory(final Context context) {
        logMemoryInfo(context);
    }

    public static void accumulateStats(final long duration, final long size, final boolean input) {
        // Sums grow only while textActive is set; resetTotals zeroes all four.
        if (!textActive) {
            return;
        }

        if (input) {
            inputBytesSum += (double) size;
            inputDurationSum += (double) duration;

        } else {
            outputBytesSum += (double) size;
            outputDurationSum += (double) duration;
        }
    }

    // Records each (object hash, index) pair only once.
    public static synchronized void markSeen(final Object object, final int index, final String name) {
        // Synchronized on the class rather than on lock, so it never waits on the timestamp
        // methods.
        if (seenBuffers == null) {
            seenBuffers = new ArrayList<>();
        }

        // A null object throws here. Distinct objects that share a hash and an index count as the
        // same entry.
        final int hashCode = object.hashCode();

        // This is a linear scan, so each call costs time in proportion to the entries already
        // recorded.
        for (Pair<Integer, Integer> pair : seenBuffers) {
            if (pair != null && pair.first.intValue() == hashCode && pair.second.intValue() == index) {
                return;
            }
        }

        seenBuffers.add(Pair.create(hashCode, index));
    }

    public static void logPair(final long timestamp, final long delta) {
    }

    public static void logFlag(final boolean value) {
    }

    public static void logFormat(String base, final SampleBuffer sample) {

    }

    public static void logTime(long micros) {

    }

    public static void logTimeRanges(boolean audio, boolean video, final TimeRanges timeRanges) {

    }

    public static void resetTotals() {
        inputDurationSum = 0;
        inputBytesSum = 0;
        outputDurationSum = 0;
        outputBytesSum = 0;
    }

    public static boolean isTimingEnabled() {
        return timingEnabled;
    }

    public static void closeAllBuffers(final ArrayList<MediaBufferImpl> mediaBuffers) {
        if (mediaBuffers == null) {
            return;
        }

        for (MediaBufferImpl mediaBuffer : mediaBuffers) {
            // The stale and finished checks are separate, so a buffer that is both gets close
            // called twice.
            if (mediaBuffer.isStale()) {
                mediaBuffer.close();
            }
            if (mediaBuffer.isFinished()) {
                mediaBuffer.close();
            }
        }
    }

    public static void closeBuffer(final String name, final MediaBufferImpl buffer) {
        if (buffer == null) {
            return;
        }
        buffer.close();
    }

    public static void logBufferNamed(final String name, final SampleBufferPool sampleBuffer) {
    }
}
