/*
 * Stand-in for MapLibre's markerview plugin (not served by Maven Central): a view pinned to a
 * map coordinate. It keeps the coordinate, the view and the listener that adjusts the screen point
 * the view is drawn at (the widget creates markers but never hands them to a marker manager).
 */
package org.maplibre.android.plugins.markerview;

import android.graphics.PointF;
import android.view.View;

import org.maplibre.android.geometry.LatLng;

public class MarkerView {

    /** Adjusts the screen point at which the view is drawn. */
    public interface OnPositionUpdateListener {
        PointF onUpdate(PointF pointF);
    }

    private final LatLng latLng;
    private final View view;
    private OnPositionUpdateListener onPositionUpdateListener;

    public MarkerView(LatLng latLng, View view) {
        this.latLng = latLng;
        this.view = view;
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
        this.onPositionUpdateListener = listener;
    }
}
