/*
 * Turns search UI events into actions on the map widget. The widget is reached through a weak
 * reference, so every method does nothing once the fragment has been collected. Both focus actions
 * clear existing highlights, highlight the chosen POI and move the camera. Navigation hands the
 * POI to the details view model for route calculation and forwards the outcome to the coordinator.
 * Typed text goes to the search fragment, while category and layout changes only mark that the
 * user interacted.
 */
package com.brabevel.ui.map.handlers

import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import com.brabevel.ui.map.models.PTRSearchAction
import com.brabevel.ui.map.models.PTRSearchLayoutState
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.extensions.selectedImageName
import java.lang.ref.WeakReference

open class SearchEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : SearchEventsListener {

    private val mapWidgetFragment = WeakReference(mapWidgetFragment)

    override fun onSearchEventForPoi(
        action: PTRSearchAction,
        poiDetailsModel: PoiDetailsModel
    )
    {
        when (action) {

            PTRSearchAction.FocusOnPoi ->
            {
                mapWidgetFragment.get()?.apply {

                    // Remove markers and unselect features
                    mapFragment?.unhighlightAllFeatures()
                    // Select location/poi
                    mapFragment?.highlightFeature(poiDetailsModel.poi.apply {
                        // This is set on the POI object itself. apply returns that same object, so
                        // highlightFeature receives the POI that now carries the selected image
                        // name.
                        selectedImageName = "image_selected_ptr"
                    })
                    // The camera move is posted to the UI thread, while the highlight calls above
                    // run on the caller's thread.
                    executor.runOnUiThread {
                        focusMapOnPoi(poiDetailsModel,true)
                    }
                }
            }

            PTRSearchAction.FocusOnPoiTilted ->
            {
                mapWidgetFragment.get()?.apply {

                    // Remove markers and unselect features
                    mapFragment?.unhighlightAllFeatures()
                    // Select location/poi
                    mapFragment?.highlightFeature(poiDetailsModel.poi.apply {
                        selectedImageName = "image_selected_ptr"
                    })

                    // Unlike FocusOnPoi, this focus call runs directly on the caller's thread.
                    this.focusMapOnPoiWithTiltedMap(poiDetailsModel.poi)
                }
            }

            PTRSearchAction.NavigateToPoi ->
                mapWidgetFragment.get()?.apply {

                    poiDetailsViewModel.onRouteRequested(poiDetailsModel.poi,
                        this,
                        {
                            // This lambda is the condition passed to onRouteRequested. It yields
                            // true only when the widget is in the Base layout and the carousel
                            // still shows this same model with isCalculatingRoute true. A missing
                            // search fragment or binding makes it false.
                            val currentWidgetState = (mapWidgetViewModel.widgetState.value as MapWidgetState)
                            if (currentWidgetState.currentLayoutState == MapWidgetLayoutState.Base &&
                                searchFragment?.searchBinding?.poiDetailsCarouselView?.currentPoiDetailsModel == poiDetailsModel &&
                                searchFragment?.searchBinding?.poiDetailsCarouselView?.currentPoiDetailsModel?.isCalculatingRoute == true
                            ) {
                                true
                            } else {
                                false
                            }
                        }
                    ) { route, error ->
                        Plog.v("handlePoiDetailsLoadingState - route: $route, error: ${error?.cause?.name}")
                        // The route and the error may each be null, and both are passed to the
                        // coordinator unchanged along with the POI.
                        coordinator?.onPoiDetailCarouselRouteCalculationFinished(poiDetailsModel.poi, route, error)
                    }
                }

            // Details are not handled here; the original action and model go straight to the
            // coordinator.
            PTRSearchAction.ShowPoiDetail ->
                mapWidgetFragment.get()?.coordinator?.onSearchEventForPoi(action, poiDetailsModel)


        }
    }

    override fun onSearchInputDidChange(searchInput: String) {
        mapWidgetFragment.get()?.searchFragment?.searchForText(searchInput)
    }

    override fun onSearchEventPoiCategorySelected(selectedCategory: PoiCategory) {
        mapWidgetFragment.get()?.run {
            // Selecting a category only flags user interaction, and the category itself is not
            // used.
            userInteractionOccurred = true
        }
    }

    override fun onSearchEventLayoutStateChange(
        layoutState: PTRSearchLayoutState
    ) {
        mapWidgetFragment.get()?.run {
            userInteractionOccurred = true
        }
    }

    /**
     * The site-ready event is accepted and ignored.
     */
    override fun onSearchEventSearchReady(site: Site) {
    }
}
