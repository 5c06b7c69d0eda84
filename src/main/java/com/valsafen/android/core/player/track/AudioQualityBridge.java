package com.valsafen.android.core.player.track;

/**
 * An audio quality of the core; updates come back through an {@link EventsListener}.
 */
public interface AudioQualityBridge extends QualityBridge {
    interface EventsListener {
        void onUpdateQualityEvent(AudioQualityBridge qualityBridge);
    }

    int getMinAudioSamplingRate();

    int getMaxAudioSamplingRate();

    void setEventsListener(EventsListener listener);
}
