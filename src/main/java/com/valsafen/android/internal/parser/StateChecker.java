package com.valsafen.android.internal.parser;

import com.valsafen.android.internal.sample.InitSegment;
import com.valsafen.android.internal.sample.SampleInput;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Follows a buffer's input from its init segment to its media segments. While waiting for the
 * init, the inputs are gathered until their top-level boxes hold a moov (complete); a moof among
 * them is media to parse along with it (pending). An mfra box ends the stream, a broken box
 * structure is an error.
 */
public class StateChecker {
    public static final int STATE_INIT = 0;
    public static final int STATE_SEGMENTS = 1;
    public static final int STATE_ENDED = 2;
    public static final int STATE_ERROR = 3;

    public int state;
    public boolean complete;
    public boolean pending;
    public SampleInput pendingInput;
    public final ByteArrayOutputStream initData = new ByteArrayOutputStream();

    public StateChecker() {
        reset();
    }

    public void reset() {
        state = STATE_INIT;
        complete = false;
        pending = false;
        pendingInput = null;
        initData.reset();
    }

    public void accept(SampleInput input) {
        ByteBuffer data = input.getData().duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        initData.write(bytes, 0, bytes.length);
        scan(ByteBuffer.wrap(initData.toByteArray()));
    }

    public final void scan(ByteBuffer data) {
        int pos = 0;
        while (pos + 8 <= data.limit()) {
            long size = data.getInt(pos) & 0xFFFFFFFFL;
            String type = new String(new char[]{(char) data.get(pos + 4), (char) data.get(pos + 5), (char) data.get(pos + 6), (char) data.get(pos + 7)});
            if (size == 1) {
                if (pos + 16 > data.limit()) {
                    // The header goes on in a later input.
                    return;
                }
                size = data.getLong(pos + 8);
            } else if (size == 0) {
                size = data.limit() - pos;
            }
            if (size < 8) {
                state = STATE_ERROR;
                return;
            }
            if (pos + size > data.limit()) {
                // The box goes on in a later input.
                return;
            }
            if ("moov".equals(type)) {
                complete = true;
            } else if ("moof".equals(type)) {
                pending = true;
            } else if ("mfra".equals(type)) {
                state = STATE_ENDED;
            }
            pos += (int) size;
        }
    }

    /**
     * Gathers the input and returns all init data gathered so far as one init segment.
     */
    public InitSegment nextInit(SampleInput input) {
        accept(input);
        return new InitSegment(input.getCallback(), ByteBuffer.wrap(initData.toByteArray()));
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean hasPending() {
        return pending;
    }

    public void setPending(SampleInput input) {
        pendingInput = input;
        pending = false;
    }

    /**
     * The init is loaded: what follows are media segments.
     */
    public void advance() {
        state = STATE_SEGMENTS;
        initData.reset();
    }

    public boolean isSegmentState() {
        return state == STATE_SEGMENTS;
    }

    public boolean isEnded() {
        return state == STATE_ENDED;
    }

    public boolean isError() {
        return state == STATE_ERROR;
    }
}
