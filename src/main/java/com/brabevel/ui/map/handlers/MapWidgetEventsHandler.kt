package com.brabevel.ui.map.handlers

import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.R
import com.brabevel.ui.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.helper_views.PTRDialog
import java.lang.ref.WeakReference

/**
 * A class that contains implementations of events fired during lifecycle hooks in [PTRMapWidgetFragment]
 */
internal open class MapWidgetEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) :
    MapWidgetEventsListener {

    /**
     * Held weakly, so each callback returns early once the fragment has been collected.
     */
    val mapWidgetFragment: WeakReference<PTRMapWidgetFragment> =
        WeakReference(mapWidgetFragment)

    /**
     * Indicates that the map components should be shown
     */
    override fun onDidShowComponents(action: (() -> Unit)?) {
        action?.invoke()
    }

    override fun onMapWidgetWillDisplayWayfinding() {

    }

    override fun onMapWidgetWillDismissWayfinding() {

    }

    /**
     * Indicates that a map widget has started loading
     */
    override fun onDidStartLoading(siteInternalIdentifier: String) {

        Plog.d("MapWidgetEventsHandler: onDidStartLoading: $siteInternalIdentifier")

        val mapWidget = mapWidgetFragment.get() ?: run {
            Plog.w("MapWidget cannot be accessed from MapWidgetEvents handler. Will not proceed")
            return
        }

        // Only a non-blank identifier other than the all-zero one starts a map load. The
        // components are hidden below either way.
        if (siteInternalIdentifier.isNotBlank() && siteInternalIdentifier != "00000000-0000-0000-0000-000000000000") {
            mapWidget.mapFragment?.loadMap(siteInternalIdentifier)
        } else {
            Plog.v("Site internal identifier is no valid. Not loading style yet")
        }

        mapWidget.hideWidgetComponents()

        // Skip the loading animation if the site is already loaded
        if (siteInternalIdentifier == mapWidget.site?.identifier) {

            Plog.v("Site is already loaded. Not setting loading animation")

            // Reopening the site already loaded shows no loading animation. Returning here leaves
            // the loading flag unchanged.
            mapWidget.widgetConfig.animationType = PTRMapAnimationType.none

            return

        }

        // Reached only when the requested site differs from the one currently set.
        mapWidget.setLoading(true)

    }

    /**
     * Indicates that the map widget has undergone state load success or failure. It is also used for
     * handling further behavior on load success or failure events
     */
    override fun onDidEndLoading(error: String?) {

        val mapWidget = mapWidgetFragment.get() ?: return

        // The components are shown again whatever error value is passed in.
        mapWidget.showWidgetComponents()
        mapWidget.mapDidEndLoadingTaskHandler.runPendingOperations()

    }

    override fun onFailure(error: PTRError) {
        val mapWidget: PTRMapWidgetFragment = mapWidgetFragment.get() ?: run {
            Plog.w("MapWidget cannot be accessed from MapWidgetEvents handler. Will not proceed")
            return
        }

        // Pending map tasks are cancelled before any error dialog is shown.
        mapWidget.mapFragment?.cancelTasks()

        // A UI-specific error gets its own dialog, with no buttons built here. Any other error
        // gets the generic dialog below.
        error.ptrUIError?.let { ptrUIError ->
            mapWidget.showErrorDialog(ptrUIError)
        } ?: run {
            // The try-again button exists only when the error carries a retryAction. It dismisses
            // the dialog before retrying.
            val tryAction = error.retryAction?.let {
                PTRDialog.PtrDialogButtonModel(
                    buttonText = mapWidget.getString(R.string.try_again),
                    clickListener = { di, _ -> di.dismiss(); it.invoke() }
                )
            }

            mapWidget.showErrorDialog(error, tryAction, PTRDialog.PtrDialogButtonModel(buttonText = mapWidget.getString(R.string.dismiss), clickListener = { di, _ ->

                di.dismiss()

                if (error.dismissAction != null) {
                    error.dismissAction?.invoke()
                } else {
                    // With no dismissAction, dismissing leaves the widget only if the map never
                    // fully rendered. The exit is routed to ExitButtonEventsListener as if the
                    // exit button had been clicked.
                    if (mapWidget.mapFragment?.isMapFullyRendered() != true) {
                        mapWidget.mapWidgetBinding?.apply {
                            mapWidget.advertise {
                                when (it) {
                                    is ExitButtonEventsListener -> it.onExitClicked(
                                        mapWidget,
                                        exitBtn
                                    )
                                }
                            }
                        }
                    }
                }
            }))
        }

    }

    /**
     * Indicates that the data load state on the MapWidget has been updated.
     *
     * @param ptrDataLoadState [PtrDataLoadState] of the current internal load of the widget
     */
    override fun onMapLoadStateUpdate(ptrDataLoadState: PtrDataLoadState) {
        mapWidgetFragment.get()?.apply {
            showDataLoadMessages(ptrDataLoadState)
        }
    }

}
