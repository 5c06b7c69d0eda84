package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.PTRMapViewBounds
import com.brabevel.ui.map.views.PTRMapFragment

/**
 * Defines the methods that a class can use to receive events from the underlying
 * [PTRMapFragment]'s state changes.
 *
 * This event listener will be used to notify you when a change has been performed thus triggering a
 * specific process on that fragment.
 * These change events involve state changes such as map loading, tapping on specific entities,
 * entity detection, rotation and so on.
 *
 * Implement this class and set an object of this type as a listener to the [PTRMapFragment]
 * instance in order to receive update about it's changes.
 */
interface MapEventsListener : PTRListener {

    /**
     * Method that will be called by the [PTRMapFragment] instance when the map starts the loading process.
     * This event is triggered prior to any other loading activity.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidStartLoading(mapFragment: PTRMapFragment) {}

    /**
     * Method that will be called by the [PTRMapFragment] instance when an error occurred that will
     * make map unusable.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     * @param ptrError the error that occurred.
     */
    fun mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError) {  }

    /**
     * Method that will be called by the [PTRMapFragment] instance after its style is loaded.
     * This event is triggered before any other loading activity.
     *
     * It's used to imply that map is ready to be used.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidFinishLoadingStyle(mapFragment: PTRMapFragment) {}

    /**
     * Method that will be called by the [PTRMapFragment] instance when the map finishes the loading process.
     * This event is triggered after any other loading activity.
     *
     * Listen to this event if you need to perform an action after the map loading is
     * complete AND the map is ready to be used.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidEndLoading(mapFragment: PTRMapFragment) {}

    /**
     * Method that will be called when the current [Site]s get filtered and after getting currently visible
     * [Building]s.
     *
     * All the visible [Site]s will be passed as the first argument. .
     *
     * Building will contain the current level data.
     *
     * Listen to this event if you need to know the currently visible [Site]s.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidDetectVisibleSites(mapFragment: PTRMapFragment, sites: List<Site>, buildings: List<Building>) {}

    /**
     * Method that will be called when the current [Site] being focused on changes.
     *
     * A list of [Building]s will also be passed, containing the current level data.
     *
     * When there is a level switch and an active tracking session,
     * the level value will have its nullable property set to true and the last assigned level
     * of the user will not be considered for that change event.
     * This will allow the user to tap any different level and browse without losing data from
     * the previous session.
     *
     * Listen to this event if you need to know when a specific [Site] is being focused.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidDetectFocusedSite(mapFragment: PTRMapFragment, site: Site?, buildings: List<Building>) {}

    /**
     * Method that will be called when the current [Level] being focused on changes.
     *
     * When there is a level switch and an active tracking session,
     * the level value will have its nullable property set to true and the last assigned level
     * of the user will not be considered for that change event.
     * This will allow the user to tap any different level and browse without losing data from
     * the previous session.
     *
     * Listen to this event if you need to know when a specific [Level] is being focused.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     * @param level the new level the map has switched to, either by user action or automatically.
     * @param shouldZoomToLevel whether the map should zoom to the new level.
     */
    fun mapDidChangeLevel(mapFragment: PTRMapFragment, level: Level, shouldZoomToLevel: Boolean) {}

    /**
     * Method that will be called when the current [PTRMapViewBounds] being focused on changes.
     *
     * Listen to this event if you need to know when a specific bound is being focused.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidChangeRegion(mapFragment: PTRMapFragment, animated: Boolean) {}

    /**
     * Method that will be called when the [MapTrackingMode] changes.
     *
     * Listen to this event if you need to know when the map's tracking mode changes.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     * @param previousTrackingMode the previous [MapTrackingMode]
     * @param newTrackingMode the new [MapTrackingMode].
     */
    fun mapDidChangeTrackingMode(mapFragment: PTRMapFragment, previousTrackingMode: MapTrackingMode, newTrackingMode: MapTrackingMode) {}

    /**
     * Method that will be called when the map's zoom level changes.
     *
     * If multiple value of zoom level appear, keep only the latest value.
     * The purpose of this event is to trigger actions when moving or animating zoom.
     *
     * Listen to this event if you need to know when a specific bound is being focused.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     * @param zoomValue the new zoom level.
     */
    fun mapDidZoom(mapFragment: PTRMapFragment, zoomValue: Double) {}

    /**
     * Method that will be called when the map's zoom level changes or when map animation stops.
     *
     * The purpose of this event is to trigger actions only when the map stops to animate or zoom.
     *
     * Listen to this event if you need to know when a specific bound is being focused.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     * @param zoomValue the new zoom level.
     */
    fun onMapIdle(mapFragment: PTRMapFragment, zoomValue: Double) { }

    /**
     * Method that will be called when the map rotates.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidRotate(mapFragment: PTRMapFragment, rotationalDirection: Double) { }
    fun mapDidScrollTo(mapFragment: PTRMapFragment, bounds: PTRMapViewBounds) {}

    /**
     * Method that will be called when the user dragged map
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidReceiveFling(mapFragment: PTRMapFragment) {}

    /**
     * Method that will be called when the style is being updated
     * We can use the method's invocation to add extra changes into map (e.g. markers)
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidUpdateStyle(mapFragment: PTRMapFragment) {}

    /**
     * Method that will be called when the user taps the map.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidReceiveTap(mapFragment: PTRMapFragment, tappedLocation: CalculatedPosition) {}

    /**
     * Method that will be called when the user taps on a specific [PTRFeature] on the map.
     *
     * More specific tap events for specific features also exist.
     * Listen to these modified events if you need to know when a
     * [PTRFeature] is being tapped.
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidReceiveTapOnFeature(mapFragment: PTRMapFragment, ptrFeature: PTRFeature) {}

    /**
     * Method that will be called when the user taps on a specific [PTRFeature] on the map
     * that belongs to a [Poi].
     *
     * Listen to this method if you need to know when a [PTRFeature] of a [Poi] is being
     * tapped and need access to that [Poi].
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidReceiveTapOnPoi(mapFragment: PTRMapFragment, poi: Poi) {}

    /**
     * Method that will be called when the user taps on a specific [PTRFeature] on the map
     * that belongs to a [Site].
     *
     * Listen to this method if you need to know when a [PTRFeature] of a [Site] is being
     * tapped and need access to that [Site].
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidReceiveTapOnSite(mapFragment: PTRMapFragment, site: Site) {}

    /**
     * Method that will be called when the user taps on a specific [PTRFeature] on the map
     * that belongs to a [Building].
     *
     * Listen to this method if you need to know when a [PTRFeature] of a [Building] is being
     * tapped and need access to that [Building].
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     */
    fun mapDidReceiveTapOnBuilding(mapFragment: PTRMapFragment, building: Building) {}

    /**
     * Method that will be called when the user taps on the car location
     *
     * @param mapFragment the [PTRMapFragment] instance that triggers the event.
     * @param ptrFeature the [PTRFeature] of the car
     */
    fun onMapDidReceiveTapOnCar(mapFragment: PTRMapFragment, ptrFeature: PTRFeature){}

    /**
     * Method that will be called when the user taps on a quick access marker
     *
     * @param poi the mapped [Poi]
     * @param number the number of the tapped marker
     */
    fun onMapDidReceiveTapOnQuickAccessMarker(poi: Poi, number: Int) {}
}
