package com.valsafen.android.api.hesp;

import org.json.JSONObject;

/**
 * The HESP playback of a player: its manifest, whether it is live, and the live edge.
 */
public interface HespApi {
    JSONObject getManifest();

    boolean isLive();

    void goLive();

    void addEventListener(EventListener eventListener);

    void removeEventListener(EventListener eventListener);

    /**
     * Told when HESP playback goes to the live edge or seeks to recover its latency.
     */
    interface EventListener {
        void onGoLive();

        void onLatencyRecoverySeek();
    }
}
