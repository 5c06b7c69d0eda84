/*
 * Event interface giving the current time as a double and as a program Date.
 */
package com.valsafen.android.api.event.player;

import java.util.Date;

/**
 * The current time changed.
 */
public interface TimeUpdateEvent extends PlayerEvent<TimeUpdateEvent> {
    double getCurrentTime();
    Date getCurrentProgramDateTime();
}
