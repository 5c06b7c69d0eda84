package com.valsafen.android.core.player.track;

/**
 * A video quality of the core; updates come back through an {@link EventsListener}.
 */
public interface VideoQualityBridge extends QualityBridge {
    interface EventsListener {
        void onUpdateQualityEvent(VideoQualityBridge qualityBridge);
    }

    int getWidth();

    int getHeight();

    double getFrameRate();

    double getFirstFrame();

    void setEventsListener(EventsListener listener);
}
