package com.valsafen.android.core.player.track.texttrack;

/**
 * A date-range cue of the core. Dates are epoch milliseconds, the SCTE-35 fields Base64 and the
 * custom attributes a JSON object.
 */
public interface DateRangeCueBridge extends TextTrackCueBridge {
    String getAttributeClass();

    Long getStartDate();

    Long getEndDate();

    Double getDuration();

    Double getPlannedDuration();

    boolean isEndOnNext();

    String getScte35Cmd();

    String getScte35Out();

    String getScte35In();

    String getCustomAttributes();
}
