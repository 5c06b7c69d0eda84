package com.valsafen.android.core.player.track;

/**
 * The audio or video tracks of the core; changes come back through an {@link EventsListener}.
 */
public interface MediaTrackListBridge {
    interface EventsListener {
        void onAddTrack(MediaTrackBridge track);

        void onRemoveTrack(MediaTrackBridge track);

        void onTrackListChange(MediaTrackBridge track);
    }

    int getLength();

    MediaTrackBridge getItem(int index);

    void setEventsListener(EventsListener listener);
}
