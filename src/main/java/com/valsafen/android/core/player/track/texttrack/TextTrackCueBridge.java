package com.valsafen.android.core.player.track.texttrack;

/**
 * A cue of a text track of the core; its enter, exit and update come back through an
 * {@link EventsListener}.
 */
public interface TextTrackCueBridge {
    interface EventsListener {
        void onEnterEvent(TextTrackCueBridge bridge);

        void onExitEvent(TextTrackCueBridge bridge);

        void onUpdateEvent(TextTrackCueBridge bridge);
    }

    String getId();

    long getUid();

    String getTrackType();

    double getStartTime();

    void setStartTime(double startTime);

    double getEndTime();

    void setEndTime(double endTime);

    String getContent();

    void setEventsListener(EventsListener listener);
}
