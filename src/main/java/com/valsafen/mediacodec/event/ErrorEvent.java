/*
 * Carries a pipeline failure to the core. Listeners registered for MediaControllerEventTypes.ERROR
 * receive it and read the code and message. Both values are stored as given, including null.
 */
package com.valsafen.mediacodec.event;

import com.valsafen.android.api.error.ErrorCode;

/**
 * The pipeline failed: an error code and its message.
 */
public final class ErrorEvent implements Event {
    private final ErrorCode code;
    private final String message;

    public ErrorEvent(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public EventType<ErrorEvent> getType() {
        return MediaControllerEventTypes.ERROR;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
