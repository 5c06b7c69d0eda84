package com.valsafen.mediacodec.event;

/**
 * Media was buffered; the playback position when it happened, in seconds.
 */
public final class ProgressEvent implements Event {
    private final double currentTime;

    public ProgressEvent(double currentTime) {
        this.currentTime = currentTime;
    }

    @Override
    public EventType<ProgressEvent> getType() {
        return MediaControllerEventTypes.PROGRESS;
    }

    public double getCurrentTime() {
        return currentTime;
    }
}
