package com.valsafen.android.core.jsenv.http;

import java.nio.ByteBuffer;

/**
 * The JavaScript side of a streamed HTTP response: it hands over the buffer the bytes are copied
 * into and is told how many arrived, and how the stream ended.
 */
public interface JsStreamSourceBridge {
    ByteBuffer getBuffer();

    void onBytes(int count);

    void onError(ErrorType errorType, String message);

    void onClose();
}
