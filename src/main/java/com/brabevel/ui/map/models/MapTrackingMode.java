/*
 * Lists the map's tracking modes. Each one holds the string resource id of its on-screen label,
 * which getVisibleNameResourceId returns for display.
 */
package com.brabevel.ui.map.models;

import com.brabevel.ui.R;

/**
 * Map tracking modes.
 */
public enum MapTrackingMode {
    NOT_AVAILABLE(R.string.map_mode_not_available),

    NO_TRACKING(R.string.map_mode_free),

    POSITION_TRACKING(R.string.map_mode_tracking),

    POSITION_TRACKING_WITH_ROTATION(R.string.map_mode_rotational_tracking),

    ROUTE_TRACKING(R.string.map_mode_path_tracking),

    STATIC_ROUTE_TRACKING(R.string.static_route_tracking),

    /**
     * Uses the same label as ROUTE_TRACKING, so both modes show the same text, though they stay
     * separate constants.
     */
    OUTDOOR_ROUTE_TRACKING(R.string.map_mode_path_tracking);

    final int visibleNameId;

    MapTrackingMode(int resId) {
        this.visibleNameId = resId;
    }

    public int getVisibleNameResourceId(){
        return this.visibleNameId;
    }
}
