package com.brabevel.ui.map.models;

import com.brabevel.ui.ResourceIds;

/**
 * Map tracking modes.
 */
public enum MapTrackingMode {
    NOT_AVAILABLE(ResourceIds.string.map_mode_not_available),

    NO_TRACKING(ResourceIds.string.map_mode_free),

    POSITION_TRACKING(ResourceIds.string.map_mode_tracking),

    POSITION_TRACKING_WITH_ROTATION(ResourceIds.string.map_mode_rotational_tracking),

    ROUTE_TRACKING(ResourceIds.string.map_mode_path_tracking),

    STATIC_ROUTE_TRACKING(ResourceIds.string.static_route_tracking),

    /**
     * This shares its string with ROUTE_TRACKING, so the visible name cannot tell the two modes
     * apart.
     */
    OUTDOOR_ROUTE_TRACKING(ResourceIds.string.map_mode_path_tracking);

    /**
     * This is package-private and final, so it is set once per constant.
     */
    final int visibleNameId;

    MapTrackingMode(int resId) {
        this.visibleNameId = resId;
    }

    public int getVisibleNameResourceId(){
        return this.visibleNameId;
    }
}
