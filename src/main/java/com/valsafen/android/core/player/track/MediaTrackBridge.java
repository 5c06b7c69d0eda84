/*
 * Describes one audio or video track of the core: its identity, its enabled flag and its
 * qualities. The caller may set the target quality as one quality, as several, or clear it.
 * Changes to the active and target quality, and qualities becoming unavailable, arrive through the
 * listener.
 */
package com.valsafen.android.core.player.track;

import java.util.List;

/**
 * An audio or video track of the core; changes come back through an {@link EventsListener}.
 */
public interface MediaTrackBridge {
    interface EventsListener {
        void onActiveQualityChange(QualityBridge quality);

        void onTargetQualityChange(List<QualityBridge> qualities);

        void onQualityUnavailable(QualityBridge quality);
    }

    String getId();

    int getUid();

    String getKind();

    String getLabel();

    String getLanguage();

    boolean getEnabled();

    void setEnabled(boolean enabled);

    List<QualityBridge> getQualities();

    QualityBridge getActiveQuality();

    List<QualityBridge> getTargetQuality();

    void setTargetQuality(QualityBridge quality);

    void setTargetQualities(List<QualityBridge> qualities);

    void clearTargetQuality();

    void setEventsListener(EventsListener listener);
}
