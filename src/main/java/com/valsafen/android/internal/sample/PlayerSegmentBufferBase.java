/*
 * Buffers one audio or video track by parsing queued inputs one at a time on a dedicated thread,
 * with init segments setting the media format and duration and media segments going through a
 * segment parser. queueSample adds an input to a list and posts a parse message. The thread's
 * handler runs hasData on the head input, and finishInput then removes it, completes its callback
 * and posts again while inputs remain. An abort clears the list and sets a flag; the thread then
 * rebuilds its parsing state and releases the blocker that abort2 waits on. The object's monitor
 * guards the list and the sample buffer between callers and the parser thread.
 */
package com.valsafen.android.internal.sample;

import android.media.MediaFormat;

import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.internal.flow.LoggerImpl;
import com.valsafen.android.internal.hesp2.ConditionBlocker;
import com.valsafen.android.internal.hesp2.MimeTypeUtil;
import com.valsafen.android.internal.parser.FormatFactory;
import com.valsafen.android.internal.parser.FormatResult;
import com.valsafen.android.internal.parser.SegmentParser;
import com.valsafen.android.internal.parser.StateChecker;
import com.valsafen.android.internal.parser.TrackInfo;
import com.valsafen.android.internal.parser.TrackParser;
import com.valsafen.mediacodec.event.DrmRequestEventHelper;
import com.valsafen.mediacodec.event.ErrorEvent;
import com.valsafen.mediacodec.event.EventDispatcher;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;
import com.valsafen.mediacodec.event.ProgressEvent;
import com.valsafen.mediacodec.playerext.AVSynchronizer;
import com.valsafen.mediacodec.playerext.PlayerThread;
import com.valsafen.mediacodec.util.SharedCallbackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Segment buffer that parses queued input on a dedicated thread.
 */
public abstract class PlayerSegmentBufferBase extends SampleBufferPool implements SegmentParser.ParserListener {

    public static final String TAG = "PlayerSegmentBuffer";
    /**
     * Inputs in arrival order; hasData works only on the head, which leaves the list only through
     * finishInput or clearPendingInputs. Guarded by this object's monitor.
     */
    public final List<SampleInput> pendingInputs = new ArrayList<>();
    public final BufferThread parserThread;
    public Map<Long, TrackInfo> tracks;
    public SamplesAddedListener samplesListener;
    /**
     * Set when appendSample rejects a sample, and cleared at the start of each hasData so it
     * reflects only the current input.
     */
    public boolean parseFailed;
    public SegmentParser parser;
    public TrackParser trackParser;
    public StateChecker stateChecker;
    /**
     * Set by abortBuffer and cleared by the parser thread once its state is rebuilt; while it is
     * set, feedSample drops every sample.
     */
    public boolean aborted;
    public boolean destroyed;
    /**
     * abort2 blocks on this; it is released by the parser thread after the reset, or directly by
     * abortBuffer when no reset is needed.
     */
    public final ConditionBlocker sampleQueue;
    public final EventDispatcher eventDispatcher;
    public final DrmRequestEventHelper drmEventHelper;
    /**
     * Most recent init segment, replayed ahead of the next media segment after an abort reset.
     */
    public SampleInput lastInitInput;
    /**
     * Raised by the parser thread after an abort and cleared by the next queueSample call,
     * whatever kind of input that is.
     */
    public boolean resetPending = false;

    /**
     * Parser thread: on a parse command it resets the parsing state after an abort and
     * then parses the next pending input.
     */
    public class BufferThread extends PlayerThread {

        public BufferThread(String mime, String settings) {
            super(null, 5, settings + (MimeTypeUtil.isAudioMime(mime) ? "Aud" : "Vid"));
        }

        public void postParseMessage() {
            // Every parse request uses command id 2222, the only id handleMessages acts on.
            removeAndSendMessage(2222);
        }

        @Override
        public void handleMessages(int cmdId) {
            if (cmdId == 2222) {
                // The reset runs on the parser thread so it cannot interleave with a parse in
                // progress; a fresh TrackParser and StateChecker discard state from the aborted
                // stream.
                if (aborted) {
                    trackParser = new TrackParser(drmEventHelper);
                    stateChecker = new StateChecker();
                    resetPending = true;
                    aborted = false;
                    sampleQueue.release();
                }
                // Runs even right after a reset, so input queued after the abort is parsed at
                // once.
                hasData();
            }
        }
    }

    public PlayerSegmentBufferBase(String mime, EventDispatcher eventDispatcher,
                                   AVSynchronizer synchronizer, DrmRequestEventHelper eventHelper) {
        super(mime, synchronizer);
        this.eventDispatcher = eventDispatcher;
        this.drmEventHelper = eventHelper;
        trackParser = new TrackParser(eventHelper);
        stateChecker = new StateChecker();
        aborted = false;
        destroyed = false;
        sampleQueue = new ConditionBlocker();
        parserThread = new BufferThread(mime, TAG);
        // Started here so parse messages can be posted as soon as the first input is queued.
        parserThread.start();
        resetPending = false;
    }

    /**
     * Schedules parsing on the parser thread.
     */
    public void requestParse() {
        parserThread.postParseMessage();
    }

    /**
     * Appends a sample to the buffer.
     *
     * @param sample the sample to append
     * @return true if the sample was appended, false if the buffer is aborted or appending failed
     */
    @Override
    public boolean feedSample(MediaSample sample) {
        // Samples produced while an abort is pending are discarded without marking a parse
        // failure.
        if (aborted) {
            return false;
        }

        int status = super.appendSample(sample);
        // A status of 0 means the sample was stored; clearing the track's end-of-stream flag lets
        // playback continue past an earlier end marker.
        if (status == 0) {
            if (video) {
                synchronizer.resetVideoEndOfStream();
            } else {
                synchronizer.resetAudioEndOfStream();
            }
            notifySamplesAdded();
            return true;
        }

        // hasData checks this after parsing to reset the state checker and report an error.
        parseFailed = true;
        return false;
    }

    /**
     * Queues an input for parsing on the parser thread. After a reset the last init segment
     * is queued again before a media segment.
     *
     * @param input sample data input media buffer
     * @return always true
     */
    @Override
    public boolean queueSample(SampleInput input) {
        synchronized (this) {
            // Example: after an abort, queuing media segment M yields [lastInit, M], so M is
            // parsed against known tracks.
            if (input.isInitSegment()) {
                lastInitInput = input.getInitSegment();
            } else {
                if (resetPending && lastInitInput != null) {
                    pendingInputs.add(lastInitInput);
                }
            }
            resetPending = false;
            pendingInputs.add(input);
            parserThread.postParseMessage();
            reportProgress();
        }
        return true;
    }

    /**
     * Queue an end of stream marker in order to serialize with other queued data.
     */
    public void markEndOfStream() {
        // Goes through the same queue so end of stream is appended only after every earlier input
        // has been handled.
        queueSample(new SampleInput(0, null, 0L));
    }

    /**
     * Drops all pending input and waits until the parser thread has reset its parsing state.
     */
    public void abort2() {
        LoggerImpl.logInfo(TAG, "Abort buffer start");
        // The release normally comes from the parser thread's handler, so calling this on that
        // thread would wait on itself.
        abortBuffer();
        sampleQueue.block();
        LoggerImpl.logInfo(TAG, "Abort buffer end");
    }

    /**
     * Release any references to underlying resources.
     */
    @Override
    public synchronized void destroy() {
        if (!destroyed) {
            // Stopping the thread first means no parse runs while pending callbacks are completed
            // and the pool is cleaned.
            parserThread.quit();
            clearPendingInputs();
            clean();
            destroyed = true;
        }
    }

    @Override
    public void appendEndOfStream() {
        // The synchronizer learns of the end before the marker enters the buffer and before
        // listeners are notified.
        if (video) {
            synchronizer.setVideoEndOfStream();
        } else {
            synchronizer.setAudioEndOfStream();
        }

        synchronized (this) {
            sampleBuffer.appendEndOfStream();
        }
        if (video) {
            eventDispatcher.dispatchEvent(MediaControllerEventTypes.MARKENDVIDEO);
        } else {
            eventDispatcher.dispatchEvent(MediaControllerEventTypes.MARKENDAUDIO);
        }
        notifySamplesAdded();
    }

    public final synchronized void abortBuffer() {

        // No reset will follow here, so releasing at once lets abort2 return.
        if (destroyed || aborted) {
            sampleQueue.release();
        } else {
            clearPendingInputs();
            aborted = true;
            parserThread.postParseMessage();
        }
    }

    public final void reportParseError() {
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(new ErrorEvent(ErrorCode.MEDIA_LOAD_ERROR, "Unexpected error during parsing."));
        }
    }

    public final void reportProgress() {
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(new ProgressEvent(synchronizer.getCurrentTime()));
        }
    }

    /**
     * The input stays in the list while it is processed; it is removed later by finishInput.
     */
    public SampleInput peekInput() {
        SampleInput input;
        synchronized (this) {
            if (pendingInputs.isEmpty()) {
                return null;
            }
            input = pendingInputs.get(0);
        }
        return input;
    }

    public final boolean loadInitSegment(InitSegment init) {
        // Dropping the segment parser forces parseSegment to build a new one against the tracks
        // parsed below.
        parser = null;

        tracks = trackParser.parseTracks(init.getData());
        if (tracks == null) {
            LoggerImpl.logInfo(TAG, "Init segment contains no tracks");
            return false;
        }
        // Only single-track init segments are accepted; one carrying both audio and video gives
        // size 2 and fails.
        if (tracks.keySet().size() != 1) {
            LoggerImpl.logInfo(TAG, "Error wrong number of tracks: " + tracks.keySet().size());
            return false;
        }

        TrackInfo track = tracks.get(tracks.keySet().iterator().next());
        MediaFormat format = FormatFactory.createFormat(track);
        if (format == null) {
            LoggerImpl.logInfo(TAG, "Creating format failed");
            return false;
        }

        updateDuration(track);
        super.setMediaFormat(new FormatResult(format));

        if (video) {
            synchronizer.videoInitSegmentArrived();
        } else {
            synchronizer.audioInitSegmentArrived();
        }
        return true;
    }

    public final boolean parseSegment(SampleInput input) {
        if (parser == null) {
            parser = new SegmentParser(tracks, mimeType, this, drmEventHelper);
        }

        // Always reports success; sample failures surface through parseFailed and errors as
        // exceptions caught in hasData.
        parser.parse(input.getData(), input.getEndUs());
        return true;
    }

    public final void scheduleParse() {
        parserThread.postParseMessage();
    }

    @Override
    public boolean hasData() {
        SampleInput input = peekInput();
        if (input == null) {
            return false;
        }

        parseFailed = false;
        // The end marker bypasses the state checker and is always completed successfully.
        if (input.isEndOfStream()) {
            appendEndOfStream();
            finishInput(true);
            return true;
        }

        boolean result = false;
        try {
            if (input.isInitSegment()) {
                // Resetting first makes each init segment be checked from scratch; an incomplete
                // check means more data is needed and counts as success.
                stateChecker.reset();
                stateChecker.accept(input);
                if (!stateChecker.isComplete()) {
                    result = true;
                } else {
                    result = loadInitSegment((InitSegment) input);
                    if (result) {
                        // When the checker holds pending data, the same input is also parsed as a
                        // segment before the checker advances.
                        if (stateChecker.hasPending()) {
                            stateChecker.setPending(input);
                            result = parseSegment(input);
                        }
                        stateChecker.advance();
                    }
                }
            } else {
                // Not an init segment.
                if (stateChecker.isSegmentState()) {
                    result = parseSegment(input);
                } else if (stateChecker.isEnded() || stateChecker.isError()) {
                    // The ended state yields false and an error report, while the error state
                    // yields true.
                    result = !stateChecker.isEnded();
                } else {
                    // Take the init segment from the state checker before parsing this input.
                    InitSegment init = stateChecker.nextInit(input);
                    if (!stateChecker.isComplete()) {
                        result = true;
                    } else {
                        result = loadInitSegment(init);
                        if (result) {
                            if (stateChecker.hasPending()) {
                                stateChecker.setPending(input);
                                result = parseSegment(input);
                            }
                            stateChecker.advance();
                        }
                    }
                }
            }

        } catch (Exception e) {
            StringBuilder ss = new StringBuilder("Parsing input media exception: ").append(e);
            LoggerImpl.logInfo(TAG, ss.toString());
        }

        // A failed append that coincides with an abort is not reported.
        if (!result || (parseFailed && !aborted)) {
            LoggerImpl.logInfo(TAG, "Parsing data error with state checker reset: " + (video ? "video" : "audio"));
            stateChecker.reset();
            reportParseError();
        }

        // Called on every path, so a failing input still leaves the list and the queue cannot
        // stall on it.
        finishInput(result);
        return result;
    }

    public boolean isVideo() {
        return video;
    }

    public synchronized void finishInput(boolean result) {
        if (!pendingInputs.isEmpty()) {
            SampleInput input = pendingInputs.get(0);
            pendingInputs.remove(0);

            // The callback receives null on success and an error text otherwise; a new message is
            // posted only while inputs remain, ending the chain when the list empties.
            SharedCallbackHelper.getSharedListenerHelper().callback(input.getCallback(), result ? null : "Parsing segment ERROR");
            if (!pendingInputs.isEmpty()) {
                scheduleParse();
            }
        }
    }

    @Override
    public void removeSamples(long fromPtsUs, long toPtsUs) {
        // Holding the parser thread's lock keeps removal from interleaving with a parse, and the
        // monitor guards the buffer itself.
        parserThread.lock();
        synchronized (this) {
            super.removeSamples(fromPtsUs, toPtsUs);
        }
        parserThread.unlock();
    }

    public final synchronized void renderLocked(long limitPts, long retainAfterLimit) {
        // Unlike removeSamples, this takes only the monitor, not the parser thread's lock.
        super.removeSamples(limitPts, retainAfterLimit);
    }

    @Override
    public synchronized void setSamplesListener(SamplesAddedListener listener) {
        samplesListener = listener;
        if (listener != null) {
            // A new listener is notified at once so it can take samples already buffered.
            listener.onSamplesAdded(true);
        }
    }

    /**
     * Completes the callbacks of all pending inputs and drops them.
     */
    public final synchronized void clearPendingInputs() {
        for (SampleInput input : pendingInputs) {
            // Dropped inputs have their callbacks completed with null, the same value finishInput
            // passes on success.
            SharedCallbackHelper.getSharedListenerHelper().callback(input.getCallback(), null);
        }
        pendingInputs.clear();
    }

    public final synchronized void notifySamplesAdded() {
        if (samplesListener != null) {
            samplesListener.onSamplesAdded(true);
        }
    }

    public final void updateDuration(TrackInfo track) {
        long duration = track.getDuration();
        // Falls back from the track's duration to the alternate duration, then to the track
        // parser's; if all three are 0, the synchronizer receives 0.
        if (duration == 0) {
            duration = track.getAlternateDuration();
        }
        if (duration == 0) {
            duration = trackParser.getDuration();
        }
        if (video) {
            synchronizer.setVideoDuration(duration);
        } else {
            synchronizer.setAudioDuration(duration);
        }
    }
}
