/*
 * Stand-in for MapLibre's localization plugin (not served by Maven Central). The widget only
 * extends this type (setPTRMapLanguage sets the label language of the style itself), so the
 * stand-in holds the map view, map and style it is created for.
 */
package org.maplibre.android.plugins.localization;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;

public final class LocalizationPlugin {

    private final MapView mapView;
    private final MapLibreMap mapLibreMap;
    private final Style style;

    public LocalizationPlugin(MapView mapView, MapLibreMap mapLibreMap, Style style) {
        this.mapView = mapView;
        this.mapLibreMap = mapLibreMap;
        this.style = style;
    }
}
