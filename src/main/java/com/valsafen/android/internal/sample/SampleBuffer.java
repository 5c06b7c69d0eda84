/*
 * Keeps one track's media samples in time order with a read cursor, tracking the buffered time
 * range, the total bytes and the holes (gaps) between runs of samples that do not meet. Incoming
 * samples go through add(), which appends, prepends, fills or splits a gap, or reports a
 * discontinuity; takeSample() and popSample() read forward from the cursor without removing
 * anything. Played samples leave one leading run at a time (the first sample up to the next sync
 * sample) through trimToDuration and discardBefore, and removeRange cuts from either end. Only
 * enqueue, signalEndOfStream and the SampleSource methods lock the instance; the remaining public
 * methods take no lock of their own.
 */
package com.valsafen.android.internal.sample;

import com.valsafen.android.internal.flow.LoggerImpl;
import com.valsafen.android.internal.parser.FormatResult;
import com.valsafen.android.internal.hesp2.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SampleBuffer implements SampleSource {
    public static final String TAG = "SampleBuffer";
    public static final boolean DEBUG_ENABLED = false;
    public static final boolean TRACE_ENABLED = true;
    /**
     * Tolerance of 5,000 µs used when matching a time against the buffer range, a gap's span or a
     * gap's end.
     */
    public static final long SAMPLE_TOLERANCE_US = 5000L;
    /**
     * Distance from bufferEnd, or from a gap's filled end, within which a new sample counts as
     * continuing it rather than opening a new gap.
     */
    public static final long MAX_FUTURE_GAP_US = 100000L;
    /**
     * A seek up to this far before the first sample snaps to the first sample instead of failing.
     */
    public static final long MAX_SEEK_BACK_US = 700000L;

    public enum BufferType {
        AUDIO, VIDEO, AUDIO_RENDER
    }

    /**
     * A hole between two samples: start and duration copy the sample before the hole and end is
     * the time of the sample after it, so the missing span is [start + duration, end). Gaps are
     * inserted in the same order as the samples they sit between.
     */
    public static class Gap {
        public long start;
        public long duration;
        public long end;
    }

    /**
     * Samples in time order; entries stay after being read and leave only through the drop and
     * remove methods or reset.
     */
    public ArrayList<MediaSample> samples;
    public ArrayList<Gap> gaps;
    /**
     * Index of the next sample popSample returns; equals the list size once everything has been
     * read. Insertions before it shift it forward so the same sample stays next, except at index
     * 0, where a prepended sample becomes the next one.
     */
    public int currentIndex;
    /**
     * End time of the last popped sample, the first sample's time before any read, or the resume
     * time chosen by a seek; -1 when empty.
     */
    public long playbackTime;
    public long bufferStart;
    /**
     * End of the last stored sample (time + duration), or -1 when empty.
     */
    public long bufferEnd;
    public long bufferedBytes;

    public final BufferType type;

    public SampleBuffer(BufferType type) {
        this.type = type;
        this.reset();
    }

    @Override
    public synchronized void clean() {
        resetBuffer();
    }

    @Override
    public void destroy() {
        clean();
    }

    public boolean hasSamples() {
        return !samples.isEmpty();
    }

    /**
     * Locked entry point for add; the pool instead calls add directly while holding its own lock.
     */
    public synchronized int enqueue(MediaSample sample) {
        return add(sample);
    }

    @Override
    public synchronized MediaSample takeSample() {
        return popSample();
    }

    /**
     * Classifies the sample by its time and returns RESULT_OK or RESULT_DISCONTINUITY. The
     * near-end test runs before the range tests, so a sample close to bufferEnd is appended with
     * no gap. Example: buffer 0 to 1,000,000 µs, a sample at 1,050,000 is appended, one at
     * 1,500,000 opens a gap through appendAfterGap, and one at 500,000 that lies in no gap is
     * already covered.
     */
    public int add(MediaSample sample) {
        if (this.isEmpty()) {
            logSample("Adding sample to the empty buffer: ", sample);
            appendSample(sample);
            return RESULT_OK;
        }

        if (isNearEnd(sample)) {
            appendSample(sample);
            return RESULT_OK;
        }

        if (sample.getTime() < bufferStart) {
            addBeforeStart(sample);
            return RESULT_OK;
        }

        if (sample.getTime() > bufferEnd) {
            appendAfterGap(sample);
            return RESULT_OK;
        }

        // Try to insert at position of an existing gap.
        if (insertIntoGap(sample)) {
            return RESULT_OK;
        }
        // A time already covered by stored samples is accepted but not stored, so a repeated
        // sample is dropped here.
        if(isInBuffer(sample.getTime())){
            return RESULT_OK;
        }

        logSample("Adding discontinues sample: ", sample);
        return RESULT_DISCONTINUITY;
    }

    /**
     * Frees at least amount bytes by dropping whole leading runs, but only runs the cursor has
     * already passed, and returns whether enough was freed. Example: amount 1,000 with leading
     * runs of 800 and 500 bytes both behind the cursor frees 1,300 and returns true; if the cursor
     * sits inside the second run, only 800 are freed and it returns false.
     */
    public boolean trimToDuration(long amount) {
        long start = bufferedBytes;
        while ((start - bufferedBytes) < amount) {
            int discontinuityIndex = findDiscontinuityIndex();
            if (discontinuityIndex == -1 || currentIndex < discontinuityIndex) {
                break;
            }
            dropSamples(discontinuityIndex);
            // Every dropped sample was before the cursor, so it moves back by the same count to
            // stay on its sample.
            currentIndex -= discontinuityIndex;
        }

        return start - bufferedBytes >= amount;
    }

    public long getBufferEnd() {
        return bufferEnd;
    }

    /**
     * Marks the end of the stream with a sample timed at bufferEnd; bufferedBytes and the buffer
     * range are left unchanged.
     */
    public void appendEndOfStream() {
        samples.add(new EndOfStreamSample(bufferEnd));
    }

    /**
     * Moves the cursor for a seek and returns the new playback time, or -1 when the time is
     * outside the buffer or no start point exists. The scan stops at the first sample matching the
     * target within half that sample's duration and resumes from the latest sync sample before it.
     * Example: 40,000-long samples at 0 (sync), 40,000, 80,000, 120,000 (sync) and 160,000;
     * seeking to 160,000 stops at index 4 and returns 120,000 with the cursor at 3.
     */
    public long findSeekPosition(long seekTime) {
        LoggerImpl.logInfo(TAG, "Start seeking to: " + seekTime);

        long adjustedSeekTime = clampSeekTime(seekTime);
        if (!isInBuffer(adjustedSeekTime)) {
            LoggerImpl.logInfo(TAG, "Time: " + adjustedSeekTime + "Is out of buffer");
            return -1L;
        }

        long currentSyncTime = -1L;
        FormatResult currentSyncFormat = null;

        int seekResumePos = -1;
        int currentPos = -1;
        for (MediaSample sample : samples) {
            currentPos++;

            boolean hasFormatChanged = false;
            long currentTime = sample.getTime();

            if (sample.isSync()) {
                currentSyncFormat = sample.getFormat();
                currentSyncTime = currentTime;
                seekResumePos = currentPos;
            } else {
                // Formats are compared by reference; a non-sync sample tagged with a different
                // format than the preceding sync sample stops that sync sample from being a resume
                // point until another sync sample appears.
                hasFormatChanged = sample.getFormat() != currentSyncFormat;
                if (hasFormatChanged) {
                    seekResumePos = -1;
                }
            }
            if (TimeUtils.isWithinTolerance(currentTime, adjustedSeekTime, sample.getDuration() / 2)) {
                break;
            }
        }
        // A resume point is used even when no sample matched, putting the cursor on the last sync
        // sample; without one, the matched sample itself is used only if the scan stopped before
        // the last sample.
        if (seekResumePos != -1 || currentPos < samples.size() - 1) {
            currentIndex = seekResumePos == -1 ? currentPos : seekResumePos;
            playbackTime = seekResumePos == -1 ? samples.get(currentPos).getTime() : currentSyncTime;
            LoggerImpl.logInfo(TAG, "Found seeking times");
            return playbackTime;
        }

        LoggerImpl.logInfo(TAG, "No seeking time in buffer");
        return -1L;
    }

    public long getBufferedDuration() {
        return samples.isEmpty() ? 0L : playbackTime == -1L ? bufferEnd : bufferEnd - playbackTime;
    }

    public long getBufferedBytes() {
        return bufferedBytes;
    }

    @Override
    public synchronized List<Long> getTimeRanges() {
        return buildTimeRanges();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns the sample at the cursor and advances past it, setting playbackTime to that sample's
     * end; the sample stays stored. Returns null once the cursor reaches the end of the list.
     */
    public MediaSample popSample() {
        if (hasMoreSamples()) {
            MediaSample sample = samples.get(currentIndex);
            if (isGapStart(sample)) {
                logSample("Jumping gap: ", sample);
            }

            long time = sample.getTime();
            playbackTime = time + sample.getDuration();
            ++currentIndex;

            return sample;
        } else {
            return null;
        }
    }

    public int getSampleCount() {
        return samples.size();
    }

    public long getBufferStart() {
        return bufferStart;
    }

    /**
     * Checks whether the time lies within the buffered range, with a tolerance.
     **/
    public final boolean isInBuffer(long time) {
        return hasSamples() ? TimeUtils.isInRange(time, bufferStart, bufferEnd, SAMPLE_TOLERANCE_US) : false;
    }

    /**
     * Example: first sample at 1,000,000; a seek to 500,000 is 500,000 early, within
     * MAX_SEEK_BACK_US, and returns 1,000,000, while a seek to 200,000 is 800,000 early and is
     * returned unchanged, so the later range check fails it. Times at or after the first sample
     * are never changed.
     */
    public final long clampSeekTime(long seekTime) {
        if (!hasSamples()) {
            return seekTime;
        }

        long firstSampleTime = samples.get(0).getTime();
        long distanceToFirstSample = seekTime - firstSampleTime;

        boolean isNegativeTime = distanceToFirstSample < 0;
        if (isNegativeTime && -distanceToFirstSample <= MAX_SEEK_BACK_US) {
            return firstSampleTime;
        }

        return seekTime;
    }

    /**
     * Prepends a sample earlier than bufferStart and records a gap from it to the old first
     * sample, whether or not the two are contiguous. The buffer must not be empty.
     */
    public final void addBeforeStart(MediaSample sample) {
        logSample("Starting create gap before start: ", sample);

        // Create new gap.
        Gap newGap = new Gap();
        newGap.start = sample.getTime();
        newGap.duration = sample.getDuration();
        newGap.end = samples.get(0).getTime();

        // Insert sample in buffer.
        samples.add(0, sample);

        // Fix start buffer range.
        bufferStart = sample.getTime();

        // At cursor 0 the new sample becomes the next to play and playback time moves back to it;
        // otherwise the cursor shifts to stay on its sample.
        if (currentIndex <= 0) {
            playbackTime = bufferStart;
        } else {
            currentIndex++;
        }

        bufferedBytes += sample.getLength();

        // Add gap.
        gaps.add(0, newGap);

        logSample("Created gap before start: ", sample);
    }

    public final String describeSample(MediaSample sample) {
        if (sample == null) {
            return "";
        }
        return "[Time: " + sample.getTime() + "] " +
                "[Pts: " + sample.getPts() + "] " +
                "[Duration: " + sample.getDuration() + "] " +
                "[Synchro: " + sample.isSync() + "] " +
                "[Length: " + sample.getLength() + "] ";
    }

    /**
     * Swaps the stored sample nearest in time for this one; byte count, range and gaps are left as
     * they were, and the buffer must not be empty.
     */
    public final int replaceSample(MediaSample sample) {
        int pos = findSampleIndex(sample.getTime());
        logSample("Inserting sample time: " + sample.getTime(), samples.get(pos));
        samples.remove(pos);
        samples.add(pos, sample);
        return RESULT_OK;
    }

    /**
     * Returns the first gap whose span from start to end contains the sample time within
     * SAMPLE_TOLERANCE_US, or null.
     */
    public final Gap findGapFor(MediaSample sample) {
        for (Gap gap : gaps) {
            if (TimeUtils.isInRange(sample.getTime(), gap.start, gap.end, SAMPLE_TOLERANCE_US)) {
                return gap;
            }
        }
        return null;
    }

    /**
     * Adds at the tail with no gap check; the first sample into an empty buffer also sets
     * bufferStart and playbackTime.
     */
    public final void appendSample(MediaSample sample) {
        bufferedBytes += sample.getLength();
        bufferEnd = sample.getTime() + sample.getDuration();

        if (samples.isEmpty()) {
            bufferStart = sample.getTime();
            playbackTime = bufferStart;
        }

        samples.add(sample);
    }

    /**
     * Adds a sample beyond bufferEnd and records a gap from the previous last sample to it. The
     * buffer must not be empty.
     */
    public final void appendAfterGap(MediaSample sample) {
        logSample("Starting create gap after end: ", sample);

        // Create new gap.
        Gap newGap = new Gap();
        newGap.start = samples.get(samples.size() - 1).getTime();
        newGap.duration = samples.get(samples.size() - 1).getDuration();
        newGap.end = sample.getTime();

        // Insert sample in buffer.
        samples.add(sample);

        // Fix end buffer range.
        bufferEnd = sample.getTime() + sample.getDuration();
        bufferedBytes += sample.getLength();

        // Add gap.
        gaps.add(newGap);

        logSample("Created gap after end: ", sample);
    }

    /**
     * Exact time match against gap starts, used only to log when reading reaches a gap.
     */
    public final boolean isGapStart(MediaSample sample) {
        for (Gap gap : gaps) {
            if (sample.getTime() == gap.start) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a flat list of start/end pairs, one pair per contiguous run, by placing each gap's
     * hole boundaries between bufferStart and bufferEnd. Example: bufferStart 0, one gap with
     * start 1,960,000, duration 40,000 and end 3,000,000, and bufferEnd 4,000,000 give [0,
     * 2,000,000, 3,000,000, 4,000,000]. An empty buffer gives an empty list.
     */
    public List<Long> buildTimeRanges() {
        ArrayList<Long> times = new ArrayList<>();
        if (!hasSamples()) {
            return times;
        }

        times.add(bufferStart);
        for (Gap gap : gaps) {
            times.add(gap.start + gap.duration);
            times.add(gap.end);
        }

        times.add(bufferEnd);

        return times;
    }

    public void resetBuffer() {
        LoggerImpl.logInfo(TAG, "Cleaning current buffer");
        reset();
    }

    /**
     * While the buffered span exceeds duration, drops the leading run if the cursor has passed it
     * and the next sync sample starts before presentationTime, and stops at the first run that
     * fails. Example: span 35,000,000 against 30,000,000, next sync sample at 10,000,000,
     * presentationTime 12,000,000 and the cursor past it: the first run is dropped and the span is
     * checked again.
     */
    public void discardBefore(long duration, long presentationTime) {
        while (true) {
            if (duration < (bufferEnd - bufferStart)) {
                int discontinuityIndex = findDiscontinuityIndex();
                if (discontinuityIndex != -1 && currentIndex >= discontinuityIndex && samples.get(discontinuityIndex).getTime() < presentationTime) {
                    dropSamples(discontinuityIndex);
                    currentIndex -= discontinuityIndex;
                    continue;
                }
            }

            return;
        }
    }

    public final boolean hasMoreSamples() {
        return currentIndex < samples.size();
    }

    public final boolean isEmpty() {
        return samples.isEmpty();
    }

    /**
     * An empty buffer counts as near its end, so its first sample is appended.
     */
    public final boolean isNearEnd(MediaSample sample) {
        return this.hasSamples() ? TimeUtils.isWithinTolerance(sample.getTime(), bufferEnd, MAX_FUTURE_GAP_US) : true;
    }

    /**
     * Finds the stored sample nearest to time by a halving search on each sample's midpoint (time
     * + duration / 2), then picks the nearer of the two remaining neighbours by start time, taking
     * the lower on a tie. Example: 40,000-long samples at 0 through 160,000 and time 100,000:
     * midpoint 100,000 at index 2 sets low to 2, midpoint 140,000 at index 3 sets high to 3, and
     * the 20,000 tie returns 2. Throws on an empty buffer.
     */
    public final int findSampleIndex(long time) {
        int low = 0;
        int high = samples.size() - 1;

        while (high - low >= 2) {
            // Split difference. if big enough
            int mid = (high - low) / 2;
            MediaSample prefetch = samples.get(low + mid);
            long endPlaybackTime = prefetch.getTime() + prefetch.getDuration() / 2;
            if (endPlaybackTime <= time) {
                low += mid;
            } else {
                high -= mid;
            }
        }

        if (low == high) {
            return low;
        } else {
            if (time - samples.get(low).getTime() <= samples.get(high).getTime() - time) {
                return low;
            } else {
                return high;
            }
        }
    }

    /**
     * Inserts a sample into a gap it does not directly continue, splitting the gap in two.
     */
    public final boolean splitGap(MediaSample newSample, Gap leftGap, int pos) {
        logSample("Starting created gap inside gap: ",newSample);
        int position = gaps.indexOf(leftGap);

        // Modify current gap.
        Gap newGap = new Gap();
        newGap.start = newSample.getTime();
        newGap.duration = newSample.getDuration();
        newGap.end = leftGap.end;

        // The left gap now ends at the new sample, and the new gap covers the hole from the new
        // sample to the old end.
        leftGap.end = newGap.start;

        samples.add(pos + 1, newSample);
        // The cursor shifts only when it is past the insert point, so the next sample stays the
        // same.
        if (this.currentIndex > pos) {
            this.currentIndex += 1;
        }

        bufferedBytes += newSample.getLength();

        // Add new gap.
        gaps.add(position + 1, newGap);
        logSample("Created gap inside gap: ",newSample);
        // pos + 2 is the sample after the new one and serves only the log line; only the new
        // right-hand gap is checked for closing.
        removeGapIfFilled(newGap, pos+2);
        return true;
    }


    /**
     * Places a sample that falls within a gap: when it continues the gap's filled end it extends
     * the left side through addToGap, otherwise it splits the gap. Returns false when no gap
     * contains the time or the gap's start sample is not found exactly.
     */
    public final boolean insertIntoGap(MediaSample newSample) {
        Gap gap = findGapFor(newSample);

        if (gap != null) {
            // Get the gap start position.
            int pos = findGapIndex(gap);
            if (pos != -1) {
                if (isInGap(newSample, gap)) {
                    return addToGap(newSample, gap, pos);
                } else {
                    return splitGap(newSample, gap, pos);
                }
            }
        }
        return false;
    }

    /**
     * Removes n samples from the front; callers lower currentIndex by n themselves.
     */
    public final void dropSamples(int n) {
        for (int i = 0; i < n; ++i) {
            removeFirstSample();
        }
    }

    /**
     * The gap's start moves to the new sample, so the hole shrinks from the left; pos is the index
     * of the sample that started the gap before.
     */
    public final boolean addToGap(MediaSample sample, Gap gap, int pos) {
        gap.start = sample.getTime();
        gap.duration = sample.getDuration();

        if (this.currentIndex > pos) {
            this.currentIndex += 1;
        }
        samples.add(pos + 1, sample);

        bufferedBytes += sample.getLength();

        logSample("Added to gap: ", sample);

        removeGapIfFilled(gap, pos + 2);
        return true;
    }

    /**
     * Removes the gap once the samples before it reach its end.
     */
    public final void removeGapIfFilled(Gap gap, int pos) {
        // The gap closes when its filled end passes gap.end or lands within SAMPLE_TOLERANCE_US of
        // it. Example: a gap with start 960,000, duration 40,000 and end 1,040,000 takes a
        // 40,000-long sample at 1,000,000, its filled end becomes 1,040,000 and the gap is
        // removed.
        long gapClosingTime = gap.start + gap.duration;
        if (gapClosingTime > gap.end || TimeUtils.isWithinTolerance(gapClosingTime, gap.end, SAMPLE_TOLERANCE_US)) {
            logSample("Gap disappeared: ", samples.get(pos));
            gaps.remove(gap);
        }
    }

    /**
     * Removes samples from one end of the buffer only. If the range starts at or before
     * bufferStart and ends at or before playbackTime, played samples go from the front; otherwise
     * samples go from the tail while the last one ends within the range. A range lying strictly
     * inside the buffer therefore removes nothing.
     */
    public void removeRange(long start, long end) {
        LoggerImpl.logInfo(TAG, "Removing from: " + start + " to end: " + end);

        if (samples.isEmpty()) {
            return;
        }

        if (start > end) {
            return;
        }

        if (start > bufferEnd || end < bufferStart) {
            return;
        }

        if ((start <= bufferStart) && (end >= bufferEnd)) {
            reset();
            return;
        }

        // Remove samples from the start.
        if ((start <= bufferStart) && (end <= playbackTime)) {
            while (hasSamples()) {
                // Stops once the first stored sample starts at or after end or beyond
                // playbackTime.
                if (currentIndex < 0 || bufferStart >= end || bufferStart > playbackTime) {
                    break;
                }
                // The cursor keeps its sample.
                skipCurrent();
            }
        }
        // Remove samples from the end.
        else {
            while (hasSamples()) {
                // Stops when the last sample ends past end, when the cursor is already past every
                // remaining sample, or when start lies beyond the new bufferEnd.
                if (bufferEnd > end || currentIndex >= getSampleCount() || start > bufferEnd) {
                    break;
                }
                removeLastSample();
            }
        }

        if (samples.isEmpty()) {
            this.reset();
        }

        LoggerImpl.logInfo(TAG, "End removing from: " + start + " to end: " + end);
    }

    /**
     * Returns the index of the sample whose time equals gap.start exactly, found through the
     * nearest-time search, or -1.
     */
    public final int findGapIndex(Gap gap) {
        int pos = findSampleIndex(gap.start);
        MediaSample sample = samples.get(pos);
        if (sample.getTime() == gap.start) {
            return pos;
        }

        return -1;
    }

    /**
     * True when the sample starts within MAX_FUTURE_GAP_US of the gap's filled end, so it
     * continues the run before the hole.
     */
    public final boolean isInGap(MediaSample sample, Gap gap) {
        return TimeUtils.isWithinTolerance(sample.getTime(), gap.start + gap.duration, MAX_FUTURE_GAP_US);
    }

    @Override
    public synchronized long seek(long time) {
        return findSeekPosition(time);
    }

    public final void logSample(String message, MediaSample sample) {
        String result = message;

        result += "State: " + describeState();
        result += " | ";
        result += "Sample: " + describeSample(sample);

        LoggerImpl.logInfo(TAG, result);
    }

    /**
     * Returns every field to the empty state; used by the constructor, clean and the removal
     * methods once the list empties.
     */
    private void reset() {
        this.currentIndex = 0;
        this.bufferEnd = -1L;
        this.bufferStart = -1L;
        this.playbackTime = -1L;
        this.samples = new ArrayList<>();
        this.gaps = new ArrayList<>();
        this.bufferedBytes = 0;
    }

    /**
     * After removing the tail, a trailing gap that starts at the new last sample has lost its
     * right side and is dropped, and bufferEnd moves to the new last sample's end. The cursor is
     * not adjusted.
     */
    public final void removeLastSample() {
        if (!this.samples.isEmpty()) {
            MediaSample sample = this.samples.remove(this.samples.size() - 1);
            this.bufferedBytes -= sample.getLength();

            if (!this.samples.isEmpty()) {
                sample = this.samples.get(this.samples.size() - 1);
                if (!this.gaps.isEmpty() && this.gaps.get(this.gaps.size() - 1).start == sample.getTime()) {
                    this.gaps.remove(this.gaps.size() - 1);
                }

                this.bufferEnd = sample.getTime() + sample.getDuration();
            } else {
                this.reset();
            }
        }
    }

    /**
     * A gap starting at the first sample goes with it, and bufferStart moves to the next sample;
     * the cursor is left to the caller.
     */
    public final void removeFirstSample() {
        if (!this.samples.isEmpty()) {
            if (!this.gaps.isEmpty() && this.gaps.get(0).start == this.bufferStart) {
                this.gaps.remove(0);
            }

            MediaSample sample = this.samples.remove(0);
            this.bufferedBytes -= sample.getLength();

            if (!this.samples.isEmpty()) {
                this.bufferStart = this.samples.get(0).getTime();
            } else {
                this.reset();
            }
        }
    }

    /**
     * Removes the first sample and moves the cursor back so it keeps pointing at the same sample,
     * never going below 0.
     */
    public void skipCurrent() {
        removeFirstSample();
        if (currentIndex > 0) {
            currentIndex--;
        }
    }

    public final String describeState() {
        String result = "";

        result += type == BufferType.VIDEO ? "VIDEO " : type == BufferType.AUDIO ? "AUDIO " : "RENDERER ";
        result += "[Start: " + bufferStart + "] ";
        result += "[End: " + bufferEnd + "] ";
        result += "[Size: " + samples.size() + "] ";
        result += "[CurrentPosition: " + currentIndex + "] ";
        result += "[CurrentTime: " + playbackTime + " = " + (currentIndex == -1 || currentIndex >= samples.size() ? "UNDEF" : samples.get(currentIndex).getTime()) + "] ";
        result += "[Gaps size: " + gaps.size() + "] ";

        result += ": [";
        for (Gap gap : gaps) {
            result += "(start: " + gap.start;
            result += " -> ";
            result += "end: " + gap.end + ")";
        }
        result += "]";

        return result;
    }

    /**
     * The returned index equals the length of the leading run, which callers drop as a whole; -1
     * means no later sync sample and makes them stop.
     */
    public final int findDiscontinuityIndex() {
        // Finds the first sync sample after the first sample.
        for (int index = 1; index < samples.size(); ++index) {
            if (samples.get(index).isSync()) {
                return index;
            }
        }
        return -1;
    }

    public synchronized void signalEndOfStream() {
        this.appendEndOfStream();
    }
}
