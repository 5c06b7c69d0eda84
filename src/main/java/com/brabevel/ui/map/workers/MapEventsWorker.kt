/*
 * Relays map events to listeners held by the widget. Each handler resolves the widget through a
 * weak reference, and most also require its map fragment. It then calls advertise with a lambda
 * that casts each listener to the interface it expects, so listeners of other types are skipped.
 * If the widget is gone or has no map fragment, the event is dropped, and expression-bodied
 * handlers return null. The only state kept is the last focused site and buildings, which
 * suppresses repeated focus notifications.
 */
package com.brabevel.ui.map.workers

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.PTRMapViewBounds
import com.brabevel.ui.map.models.events_listeners.LevelSelectorEventListener
import com.brabevel.ui.map.models.events_listeners.MapEventsListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.ui.map.views.PTRMapFragment
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.lang.ref.WeakReference

internal class MapEventsWorker(mapWidget: PTRMapWidgetFragment) {

    /**
     * Held weakly so the worker does not keep the widget alive. Every handler re-reads it with
     * get() and treats null as nothing to do.
     */
    private val mapWidgetRef = WeakReference(mapWidget)

    /**
     * Together with currentVisibleBuildings, holds the last values passed to
     * onMapDidDetectFocussedSite. They start as null and empty, so a first call with a null site
     * and an empty list is treated as unchanged and sends nothing.
     */
    var currentVisibleSite: Site ? = null
    var currentVisibleBuildings = listOf<Building>()

    //region Listeners
    internal fun onMapDidChangeLevel(newLevel: Level, shouldZoomToLevel: Boolean) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidChangeLevel(mapFragment, newLevel, shouldZoomToLevel)
        }
    }

    /**
     * The reference is read twice, once for the fragment and again for advertise. If the widget is
     * collected between the two reads, the event is dropped after the fragment was already found.
     */
    internal fun onMapDidChangeMapTrackingMode(previousTrackingMode: MapTrackingMode, newTrackingMode: MapTrackingMode) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidChangeTrackingMode(mapFragment, previousTrackingMode, newTrackingMode)
        }
    }

    internal fun onMapDidChangeRegion(animated: Boolean) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidChangeRegion(mapFragment, animated)
        }
    }

    internal fun onMapDidDetectFocussedSite(site: Site?, buildings: List<Building>) {
        // List equality is element by element and in order, so the same buildings in a different
        // order count as a change and are reported.
        if (currentVisibleBuildings == buildings && site == currentVisibleSite) {
            Plog.v("Visible site and buildings haven't changed")
            return
        }

        // Stored before the widget is checked. If the widget is gone, the new values are still
        // kept, and a later identical call will not notify.
        currentVisibleSite = site
        currentVisibleBuildings = buildings

        mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
            mapWidgetRef.get()?.advertise {
                (it as? MapEventsListener)?.mapDidDetectFocusedSite(mapFragment, site, buildings)
            }
        }
    }

    internal fun onMapDidDetectVisibleSites(sites: List<Site>, buildings: List<Building>) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidDetectVisibleSites(mapFragment, sites, buildings)
        }
    }

    /**
     * Chooses the listener interface by whether the widget has a mapEventsHandler. With none, the
     * failure goes to MapWidgetEventsListener.onFailure without the fragment. Otherwise it goes to
     * MapEventsListener.mapDidFailToLoad. Both paths need a non-null map fragment.
     */
    internal fun onMapDidFailToLoad(ptrError: PTRError) {
        mapWidgetRef.get()?.let { widget ->
            widget.mapFragment?.let { mapFragment ->
                if (widget.mapEventsHandler == null) {
                    widget.advertise { (it as? MapWidgetEventsListener)?.onFailure(ptrError) }
                } else {
                    widget.advertise { (it as? MapEventsListener)?.mapDidFailToLoad(mapFragment, ptrError) }
                }
            }
        }
    }

    internal fun onMapDidReceiveFling() = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidReceiveFling(mapFragment)
        }
    }

    internal fun onMapDidReceiveTap(tappedLocation: CalculatedPosition) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidReceiveTap(mapFragment, tappedLocation)
        }
    }

    internal fun onMapDidReceiveTapOnBuilding(building: Building) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidReceiveTapOnBuilding(mapFragment, building)
        }
    }


    /**
     * Block-bodied, so it returns Unit rather than the nullable result of let that the
     * expression-bodied handlers return.
     */
    internal fun onMapDidReceiveTapOnCar(feature: PTRFeature) {
        mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
            mapWidgetRef.get()?.advertise {
                (it as? MapEventsListener)?.onMapDidReceiveTapOnCar(mapFragment, feature)
            }
        }
    }

    internal fun onMapDidReceiveTapOnFeature(feature: PTRFeature) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidReceiveTapOnFeature(mapFragment, feature)
        }
    }

    internal fun onMapDidReceiveTapOnPoi(poi: Poi) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidReceiveTapOnPoi(mapFragment, poi)
        }
    }

    /**
     * Unlike the other handlers, this one does not require a map fragment, so it fires even when
     * none is attached, and the listener receives no fragment.
     */
    internal fun onMapDidReceiveTapOnQuickAccessMarker(poi: Poi, number: Int) = mapWidgetRef.get()?.advertise {
        (it as? MapEventsListener)?.onMapDidReceiveTapOnQuickAccessMarker(poi, number)
    }

    internal fun onMapDidReceiveTapOnSite(site: Site) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidReceiveTapOnSite(mapFragment, site)
        }
    }

    internal fun onMapDidRotate(rotationalDirection: Double) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidRotate(mapFragment, rotationalDirection)
        }
    }

    internal fun onMapDidScrollTo(bounds: PTRMapViewBounds) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidScrollTo(mapFragment, bounds)
        }
    }

    internal fun onMapDidUpdateStyle() = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.mapDidUpdateStyle(mapFragment)
        }
    }

    /**
     * The widget is resolved once and used for both notifications. MapEventsListener is told
     * first, then LevelSelectorEventListener receives the zoom together with the fragment's
     * buildingOutlineZoomLevel.
     */
    internal fun onMapDidZoom(zoomValue: Double) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.let { widget ->
            widget.advertise {
                (it as? MapEventsListener)?.mapDidZoom(mapFragment, zoomValue)
            }

            val buildingOutlineZoomLevel = mapFragment.buildingOutlineZoomLevel
            widget.advertise {
                (it as? LevelSelectorEventListener)?.onMapDidZoom(zoomValue, buildingOutlineZoomLevel)
            }
        }
    }

    /**
     * Each step re-reads the weak reference, so the sheet update and both notifications each run
     * independently if the widget is still present.
     */
    internal fun onMapIdle(zoomValue: Double) = mapWidgetRef.get()?.mapFragment?.let { mapFragment ->
        mapWidgetRef.get()?.mapWidgetBinding?.markMyCarSheet?.updateView()

        mapWidgetRef.get()?.advertise {
            (it as? MapEventsListener)?.onMapIdle(mapFragment, zoomValue)
        }

        // Read after the MapEventsListener notification, so the level selector gets the value as
        // it stands after those listeners have run.
        val buildingOutlineZoomLevel = mapFragment.buildingOutlineZoomLevel
        mapWidgetRef.get()?.advertise {
            (it as? LevelSelectorEventListener)?.onMapIdle(zoomValue, buildingOutlineZoomLevel)
        }
    }
    //endregion Listeners
}
