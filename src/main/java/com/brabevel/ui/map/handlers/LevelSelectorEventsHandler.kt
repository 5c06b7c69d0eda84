/*
 * Connects level selector events to a map widget fragment that is held only weakly, so once the
 * fragment is collected every callback does nothing. Most events are relayed straight to the
 * fragment's coordinator. A level selection first moves onto the UI thread and is then handed to
 * mapDidEndLoadingTaskHandler, whose pending operations run when the widget finishes loading. If
 * the chosen level differs, the tracking worker is told, the map shows the new level, and once
 * that animation completes listeners hear mapDidChangeLevel.
 */
package com.brabevel.ui.map.handlers

import com.brabevel.core.management.models.Level
import com.brabevel.core.util.PointrExecutor
import com.brabevel.ui.map.models.events_listeners.LevelSelectorEventListener
import com.brabevel.ui.map.models.events_listeners.MapEventsListener
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.level_selector.LevelSelectorView
import java.lang.ref.WeakReference

internal open class LevelSelectorEventsHandler(ptrMapWidgetFragment: PTRMapWidgetFragment) : LevelSelectorEventListener {

    private val mapWidgetFragment: WeakReference<PTRMapWidgetFragment> =
        WeakReference(ptrMapWidgetFragment)

    override fun onLevelSelected(
            levelSelectorView: LevelSelectorView,
            levelViewModel: LevelViewModel
    ) {
        // Re-enters this method on the UI thread and stops, so the map and coordinator work below
        // runs only there; if the fragment or its executor is gone, the selection is dropped.
        if (!PointrExecutor.isUiThread()) {
            mapWidgetFragment.get()?.executor?.runOnUiThread {
                onLevelSelected(levelSelectorView, levelViewModel)
            }
            return
        }

        mapWidgetFragment.get()?.apply {
            mapDidEndLoadingTaskHandler.handle {

                // Choosing the level already shown skips the tracking update and the map change
                // but still collapses the selector.
                if (level != levelViewModel.level) {

                    mapFragment?.trackingModeWorker?.handleLevelChange()

                    mapFragment?.show(
                        levelViewModel.level,
                        fadeInComponents = false,
                        animationCompletionHandler = {

                            advertise {

                                mapFragment?.apply {

                                    // Inside apply, this is the map fragment, so each advertised
                                    // listener that implements MapEventsListener receives it with
                                    // the newly shown level, only after the show animation has
                                    // completed.
                                    if (it is MapEventsListener) {
                                        it.mapDidChangeLevel(
                                            this,
                                            levelViewModel.level,
                                            false
                                        )
                                    }

                                }

                            }

                        }
                    )

                }

                // Runs whether or not the level changed, right after show is requested rather than
                // after its animation ends.
                coordinator?.onLevelSelectorCollapsed()

            }
        }
    }

    override fun onLevelSelectionUpdated(
            level: Level?,
            userLevel: Boolean,
            selected: Boolean
    ) {
        mapWidgetFragment.get()?.apply {
            coordinator?.onLevelSelectionUpdated(level, userLevel, selected)
        }
    }

    override fun onLevelSelectorClicked(levelSelectorView: LevelSelectorView) {
        mapWidgetFragment.get()?.apply {
            coordinator?.onLevelSelectorClicked()
        }
    }

    override fun onMapDidZoom(
            currentZoomLevel: Double,
            maxBuildingZoomLevel: Double
    ) {
        mapWidgetFragment.get()?.apply {
            coordinator?.onMapDidZoom(currentZoomLevel, maxBuildingZoomLevel)
        }
    }

    /**
     * Idle events reach the coordinator through the same onMapDidZoom call as zoom events, with
     * the same two zoom values.
     */
    override fun onMapIdle(
            currentZoomLevel: Double,
            maxBuildingZoomLevel: Double
    ) {
        mapWidgetFragment.get()?.apply {
            coordinator?.onMapDidZoom(currentZoomLevel, maxBuildingZoomLevel)
        }
    }

    override fun setSelectedLevel(levelViewModel: LevelViewModel) {
        mapWidgetFragment.get()?.apply {
            coordinator?.setSelectedLevel(levelViewModel)
        }

    }

    override fun onLevelDataUpdated(levelViewModels: List<LevelViewModel>) {
        mapWidgetFragment.get()?.apply {
            coordinator?.onLevelDataUpdated(levelViewModels)
        }
    }


}
