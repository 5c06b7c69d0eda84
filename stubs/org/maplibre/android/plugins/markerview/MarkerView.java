/*
 * Stand-in for MapLibre's markerview plugin (not served by Maven Central): a view pinned to a
 * map coordinate. It keeps the coordinate, the view and the listener that adjusts the screen point
 * the view is drawn at; update places the view at the point a projection gives for the coordinate.
 */
package org.maplibre.android.plugins.markerview;

import android.graphics.PointF;
import android.view.View;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.Projection;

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

    /** Places the view at the screen point of its coordinate, as adjusted by the listener. */
    public void update(Projection projection) {
        PointF point = projection.toScreenLocation(latLng);
        if (onPositionUpdateListener != null) {
            point = onPositionUpdateListener.onUpdate(point);
        }
        view.setX(point.x - view.getMeasuredWidth() / 2f);
        view.setY(point.y - view.getMeasuredHeight());
    }
}
