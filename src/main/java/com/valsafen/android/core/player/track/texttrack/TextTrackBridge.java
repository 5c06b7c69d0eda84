/*
 * Describes one text track of the core, with its descriptive fields, its mode as a string, and its
 * full and active cue lists. Changes arrive through the listener set on it: cues added, removed,
 * updated, entered and exited, plus track changes and cue changes.
 */
package com.valsafen.android.core.player.track.texttrack;

import java.util.List;

/**
 * A text track of the core; its cue changes come back through an {@link EventsListener}.
 */
public interface TextTrackBridge {
    interface EventsListener {
        void onAddCue(TextTrackCueBridge cue);

        void onChange();

        void onCueChange();

        void onEnterCue(TextTrackCueBridge cue);

        void onExitCue(TextTrackCueBridge cue);

        void onRemoveCue(TextTrackCueBridge cue);

        void onUpdateCue(TextTrackCueBridge cue);
    }

    String getId();

    int getUid();

    String getLabel();

    String getLanguage();

    String getKind();

    String getInBandMetadataTrackDispatchType();

    int getReadyState();

    String getType();

    String getSource();

    boolean isForced();

    String getMode();

    void setMode(String mode);

    List<TextTrackCueBridge> getCues();

    List<TextTrackCueBridge> getActiveCues();

    void setEventsListener(EventsListener listener);
}
