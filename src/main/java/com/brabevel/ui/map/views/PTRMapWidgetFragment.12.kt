package com.brabevel.ui.map.views

import android.view.View
import androidx.lifecycle.Lifecycle
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.ui.R
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.models.PTRTheme
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.notificationDialog.DialogRequest
import com.brabevel.ui.map.views.notificationDialog.MapWidgetNotificationDialogManager

/**
 * ## PTRMapWidgetFragment
 *
 * The basic Fragment object, which contains the MapFragment.
 */
class PTRMapWidgetFragment : PTRFragment() {

    private var dialog: PTRDialog? = null
    var mapFragment: PTRMapFragment? = null
        private set
    private var coordinator: MapWidgetCoordinator? = null

    private lateinit var ptrSiteDataProvider: PTRSiteDataProvider

    internal val componentsShownTaskHandler: PendingTasksHandler = PendingTasksHandler(fragment = this)
    internal val obReadyTaskHandler: PendingTasksHandler = PendingTasksHandler(fragment = this)

    private val fragmentReadyTaskHandler: PendingTasksHandler = PendingTasksHandler(fragment = this)

    ///////////////////////////////////////////
    //      Map control methods
    ///////////////////////////////////////////

    /**
     * Shows the level once the fragment is ready: loads its tiles, stores it as the user's selection
     * and records the display event.
     */
    private fun showLevelInternal(
        level: Level,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldZoomToLevel: Boolean = true,
        onComplete: kotlin.Any?.() -> Unit = {}
    ) {

        // The body goes through fragmentReadyTaskHandler instead of running at once, so callers
        // may ask for a level before the fragment is ready.
        fragmentReadyTaskHandler.handle {

            resetToDefaultViewingState()

            mapDataWorker?.show(level)

            //Tell MapFragment
            mapFragment?.loadTilesForLevel(level) {
                // Zooming waits for the tile load callback, so the camera never moves to a level
                // whose tiles were not requested yet.
                if (shouldZoomToLevel) mapFragment?.zoomToLevel(level, animationType)
                // The level is passed as the receiver of onComplete, and only after its tiles have
                // loaded.
                onComplete(level)
            }

            // Selection and analytics run right after the tile request, without waiting for the
            // tiles to finish loading.
            setUserSelections(level = level)
            pointr?.analyticsManager?.addDisplayMapEvent(level)
        }
    }

    ///////////////////////////////////////////
    //          UI helper methods
    ///////////////////////////////////////////

    /**
     * Displays a dialog informing the user that live directions were lost.
     */
    private fun showLiveDirectionLostDialog(fragment: PTRMapWidgetFragment) {
        val model = PTRDialog.PtrDialogModel(
            iconId = R.drawable.ic_live_directions_lost,
            titleText = resources.getString(R.string.live_directions_lost_title),
            descriptionText = resources.getString(R.string.live_directions_lost_message),
            positiveButton = PTRDialog.PtrDialogButtonModel(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() },
            negativeButton = null,
            bannerIconId = R.drawable.ic_gps,
            bannerColor = PTRTheme.defaultTheme.foregroundColor.v700,
            bannerText = getString(R.string.gps)
        )
        // Only one dialog is tracked, so the current one is dismissed before the field is
        // replaced; otherwise it would stay on screen with no reference left.
        dialog?.dismiss()
        fragment.context?.let { dialog = PTRDialog(it, model, isCancelable = false) }

        // The dialog is shown only while the activity is at least RESUMED; in any other state it
        // is built but never shown.
        fragment.activity?.lifecycle?.currentState?.let {
            if (it.isAtLeast(Lifecycle.State.RESUMED)){
                dialog?.show()
            }
        }
    }

    /**
     * Displays a dialog informing the user that live directions are available.
     */
    private fun showLiveDirectionsAvailableDialog(fragment: PTRMapWidgetFragment) {
        val model = PTRDialog.PtrDialogModel(
            iconId = R.drawable.ic_live_directions_available,
            titleText = resources.getString(R.string.live_directions_available_title),
            descriptionText = resources.getString(R.string.live_directions_available_message),
            positiveButton = PTRDialog.PtrDialogButtonModel(resources.getString(R.string.great)) { dialog, _ -> dialog.dismiss() },
            negativeButton = null,
            bannerIconId = R.drawable.ic_bluetooth,
            bannerColor = PTRTheme.defaultTheme.themeColor.v600,
            bannerText = getString(R.string.ble)
        )
        dialog?.dismiss()
        fragment.context?.let { dialog = PTRDialog(it, model, isCancelable = false) }

        fragment.activity?.lifecycle?.currentState?.let {
            if (it.isAtLeast(Lifecycle.State.RESUMED)){
                dialog?.show()
            }
        }
    }

    /**
     * Displays a banner showing the current location source.
     *
     * @param iconRes The icon resource ID to display
     * @param text The text to display
     * @param colorInt The color to use for the banner icon, border, and text
     */
    private fun showLocationSourceBanner(iconRes: Int, text: String, colorInt: Int) {
        mapWidgetBinding?.let { binding ->
            binding.locationSourceBannerContainer.apply {
                visibility = View.VISIBLE
                mapWidgetBinding?.locationSourceBannerContainer?.run { setRoundedBackground(backgroundColor = PTRTheme.defaultTheme.backgroundColor.v1000, borderColor = colorInt, cornerRadius = 8f, borderWidth = 1f) }
            }
            binding.locationSourceIcon.apply {
                setImageResource(iconRes)
                setColorFilter(colorInt)
            }
            binding.locationSourceText.apply {
                this.text = text
                mapWidgetBinding?.locationSourceText?.setTextColor(colorInt)
            }
        }
    }

    private fun showMarkMyCarDetails(
        siteId: PTRIdentifier,
        buildingId: PTRIdentifier? = null,
        levelIndex: Int? = null,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldShowDialog: Boolean = true,
        onComplete: (Any?) -> Unit = {}
    ) {

        shouldShowDialog.also { showDialog ->
            if (showDialog && widgetConfig.isMarkMyCarEnabled)
                // The dialog waits for both obReadyTaskHandler and componentsShownTaskHandler, and
                // it is skipped when Mark My Car is disabled in widgetConfig.
                obReadyTaskHandler.handle {
                    componentsShownTaskHandler.handle {
                        showMarkMyCarDialog({ dialog -> onComplete(dialog) })
                    }
                }
        }

        when {
            // A level needs both a building and a level index; a level index without a building
            // falls through to showing the site.
            levelIndex != null && buildingId != null -> {
                showLevel(
                    siteId = siteId,
                    buildingId = buildingId,
                    levelIndex = levelIndex,
                    animationType = animationType,
                    shouldZoomToLevel = true,
                    onComplete = onComplete
                )
            }
            buildingId != null -> {
                Plog.v("Showing building ${buildingId.identifier}")
                showBuilding(
                    siteId = siteId,
                    buildingId = buildingId,
                    animationType = animationType,
                    onComplete = onComplete
                )
            }
            else -> {
                Plog.v("Showing site ${siteId.identifier}")
                showSite(
                    siteId = siteId,
                    animationType = animationType,
                    onComplete = onComplete
                )
            }
        }
    }

    /**
     * Displays a dialog to inform the user that the Mark My Car feature does not work outside of a site.
     */
    private fun showMarkMyCarOnlyWorksOnSiteError() {
        val model = PTRDialog.PtrDialogModel(
            iconId = R.drawable.error_generic,
            titleText = getString(R.string.my_car_location_invalid_str),
            descriptionText = getString(R.string.mmc_error_popup_description),
            positiveButton = PTRDialog.PtrDialogButtonModel(getString(R.string.explore_map)) {
                    dialog, _ -> dialog.dismiss()
            }
        )

        context?.let {
            // Error dialogs go through the shared notification queue rather than the dialog field.
            // Nothing is queued when the fragment has no context.
            MapWidgetNotificationDialogManager.enqueue(
                request = DialogRequest.ErrorDialog(
                    model = model,
                    hasCancelButton = false,
                    context = it
                )
            )
        }
    }

    private fun showMyCarDetails(
        siteId: PTRIdentifier,
        shouldShowDialog: Boolean = true,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((Any?) -> Unit)? = null
    ) {
        Plog.v("showMyCarDetails with ${if(siteId.isExternal) "external" else "internal"} identifiers - site: ${siteId.identifier}")

        // Here the handlers nest in the reverse order from showMarkMyCarDetails, with components
        // shown first and OB ready second.
        componentsShownTaskHandler.handle {
            obReadyTaskHandler.handle {
                if (shouldShowDialog) showMarkMyCarDialog({ dialog -> onComplete?.invoke(dialog) })
            }
        }

        Plog.v("Showing site ${siteId.identifier}")
        showSite(
            siteId = siteId,
            animationType = animationType,
            onComplete = onComplete ?: {}
        )
    }

    /**
     * Asks the user who arrived at the car whether to remove the marked car location or keep it.
     */
    private fun showMarkCarConfirmDeleteDialog() {
        val model = PTRDialog.PtrDialogModel(
            iconId = R.drawable.ic_parking_overlay,
            titleText = resources.getString(R.string.arrived_to_car_title),
            descriptionText = resources.getString(R.string.arrived_to_car_text),
            positiveButton = PTRDialog.PtrDialogButtonModel(resources.getString(R.string.remove_str)) {
                dialog, _ ->
                mapWidgetBinding?.markMyCarSheet?.let { carSheet -> advertise { listener -> listener.onMarkMyCarRemoved(carSheet) } }
                dialog.dismiss()
            },
            negativeButton = PTRDialog.PtrDialogButtonModel(resources.getString(R.string.keep_location_str)) {
                dialog, _ ->
                if(pointr?.myCarFeature != null)
                    coordinator?.setExistingCar()
                dialog.dismiss()
            }
        )
        dialog?.dismiss()
        // Unlike the live direction dialogs, this one can be cancelled, and then neither button
        // action runs.
        context?.let { dialog = PTRDialog(it, model, isCancelable = true) }

        activity?.lifecycle?.currentState?.let {
            if (it.isAtLeast(Lifecycle.State.RESUMED)){
                dialog?.show()
            }
        }
    }

    /**
     * Similar to showing a POI details, shows multiple POIs that fall under the category selected.
     */
    private fun showPoiCategory(
        siteId: PTRIdentifier,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        categoryName: String,
        onComplete: (Any?) -> Unit = {}
    ) {
        Plog.v("Fetching POI category")
        ptrSiteDataProvider.getPoiCategory(siteId, categoryName) { site, category, error ->
            if (site == null) {
                // A missing error still gives a cause, CouldntFetchSite, so the failure handler
                // always receives one.
                val cause = error?.cause ?: ErrorCause.CouldntFetchSite
                handleSiteFailure(cause) {
                    // The retry repeats the whole category lookup with the same arguments, and
                    // each new failure can offer another retry.
                    showPoiCategory(siteId, animationType, categoryName, onComplete)
                }
                return@getPoiCategory
            }
            // The site is reported as selected before it is shown, even when the category turns
            // out to be missing.
            advertise { listener -> listener.onSiteSelected(site) }
            // Runs once the site is shown; retries the whole lookup when no category came back
            val callback: (Any?) -> Unit = { result ->
                if (category == null) {
                    // A missing category is handled only after the site has been shown, and it
                    // uses the same failure path and retry as a missing site.
                    handleSiteFailure(error?.cause ?: ErrorCause.CouldntFetchSite) {
                        showPoiCategory(siteId, animationType, categoryName, onComplete)
                    }
                } else {
                    onComplete(result)
                }
            }
            // The callback runs after showSiteInternal finishes, so onComplete receives that
            // call's result rather than the category.
            showSiteInternal(site, animationType, callback)
        }
    }
}
