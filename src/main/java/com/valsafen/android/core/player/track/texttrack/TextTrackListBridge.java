package com.valsafen.android.core.player.track.texttrack;

/**
 * The text tracks of the core; changes come back through an {@link EventsListener}.
 */
public interface TextTrackListBridge {
    interface EventsListener {
        void onAddTrack(TextTrackBridge track);

        void onRemoveTrack(TextTrackBridge track);

        void onTrackListChange(TextTrackBridge track);
    }

    int getLength();

    TextTrackBridge getItem(int index);

    void setEventsListener(EventsListener listener);
}
