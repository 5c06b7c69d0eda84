package com.valsafen.mediacodec.bridge;

import java.nio.ByteBuffer;

/**
 * A buffer of one media type that the core appends segments to.
 */
public interface MediaBuffer {
    /**
     * The buffer cannot take the data now (it is full, closed or being reset).
     */
    class AppendNotPossibleException extends Exception {
        public AppendNotPossibleException(String message) {
            super(message);
        }
    }

    void appendInitializer(ByteBuffer buf, int segmentId) throws AppendNotPossibleException;

    void appendData(ByteBuffer data, int segmentId) throws AppendNotPossibleException;

    void appendData(ByteBuffer data, double ts, int segmentId) throws AppendNotPossibleException;

    void remove(double start, double end);

    void abort();

    void destroy();
}
