package com.valsafen.android.internal.subtitles;

import java.util.List;

/**
 * Callback notified when subtitle cues change.
 */
public interface CuesListener {

    /**
     * Called when cues have changed.
     *
     * @param cues The current list of cues.
     */
    void onCues(List<CueContent> cues);
}
