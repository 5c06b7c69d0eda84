package com.brabevel.ui.map.views

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.ui.R
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.util.extensions.setSelectedImageName
import java.lang.ref.WeakReference

class PTRMapWidgetFragment : PTRFragment() {

    var mapFragment: PTRMapFragment? = null
        private set

    private var pointrInitializationErrorDialog: PTRDialog? = null

    private lateinit var fragmentReadyTaskHandler: PendingTasksHandler

    private lateinit var executor: PointrExecutor

    internal lateinit var ptrSiteDataProvider: PTRSiteDataProvider
        private set

    /**
     * Fetches the site, then fetches the poi and shows its details.
     */
    private fun showPoiDetails(siteId: PTRIdentifier,
                               poiId: PTRIdentifier,
                               animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
                               onComplete: Completion<Unit>) {

        Plog.v("Waiting to fetch site: $siteId")

        // On a missing site, the retry handed to handleSiteFailure calls this method again with
        // the same arguments; return@getSite stops the POI lookup for this attempt.
        ptrSiteDataProvider.getSite(siteId) { site, error ->
            if (site == null) {
                Plog.e("Unable to get the site : ${error?.message}")

                // Falls back to CouldntFetchSite when the error or its cause is null.
                val errorCause = error?.cause ?: ErrorCause.CouldntFetchSite

                handleSiteFailure(errorCause) {
                    showPoiDetails(siteId, poiId, animationType, onComplete)
                }

                return@getSite
            }

            advertise(showPoiDetailsAdvertise(site))

            Plog.v("Waiting for POI to be ready")
            ptrSiteDataProvider.getPoi(siteId, poiId, showPoiDetailsReady(site, animationType, onComplete, siteId, poiId))
        }
    }

    private fun bindPoiDetailsView(
        mapWidgetBinding: FragmentMapWidgetBinding,
        fragment: PTRMapWidgetFragment,
        poiDetailsModel: PoiDetailsModel,
        origin: PTRPoiEventOrigin
    ) {

        // Workers are attached only once; later binds keep the first references. WeakReference
        // keeps the details view from holding the workers alive.
        if (mapWidgetBinding.poiDetailsView.mapDataWorker == null) {
            mapWidgetBinding.poiDetailsView.mapDataWorker = WeakReference(fragment.mapFragment?.mapDataWorker)
        }

        if (mapWidgetBinding.poiDetailsView.locationWorker == null) {
            mapWidgetBinding.poiDetailsView.locationWorker = WeakReference(fragment.mapFragment?.locationWorker)
        }

        mapWidgetBinding.poiDetailsView.setModel(poiDetailsModel, origin)

        // Clearing all highlights first leaves only the selected POI highlighted.
        fragment.mapFragment?.unhighlightAllFeatures()
        // apply sets the selected image on the POI itself before it is passed to highlightFeature.
        fragment.mapFragment?.highlightFeature(poiDetailsModel.poi.apply { setSelectedImageName("image_selected_ptr") })
    }

    private fun showPointrInitializationErrorDialog(
        title: String,
        message: String,
        errorCode: String? = null,
        canRetry: Boolean = true
    ) {

        // Dialogs must be built and shown on the UI thread, so an off-thread call re-posts itself
        // with the same arguments and returns without doing anything else.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                showPointrInitializationErrorDialog(title, message, errorCode, canRetry)
            }

            return
        }

        val retryButton = PTRDialog.PtrDialogButtonModel(
            getString(R.string.try_again)
        ) { _, _ ->
            pointrInitializationErrorDialog?.dismiss()
            // Retry dismisses this dialog and re-runs the core start-up handling.
            handlePointrCore()
        }

        val dialogModel = PTRDialog.PtrDialogModel(
            R.drawable.error_generic,
            title.takeIf { it.isNotBlank() },
            message.takeIf { it.isNotBlank() },
            if (canRetry) retryButton else null,
            errorCode = errorCode
        )

        // With no context (fragment detached) no dialog is shown, and any earlier dialog is left
        // as it is.
        context?.let {
            // Dismissing the previous dialog first keeps at most one initialization error dialog
            // on screen.
            pointrInitializationErrorDialog?.dismiss()

            pointrInitializationErrorDialog = PTRDialog(it, dialogModel).apply {
                // The dialog cannot be dismissed by back or outside touch; with canRetry false it
                // has no button at all.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    private fun showSetupStaticWayfinding(
        poiLocation: PTRMapWidgetPoiLocation,
        animationType: PTRMapAnimationType,
        onComplete: Completion<Unit>
    ) {

        Plog.v("Static wayfinding setup: Advertise start loading event with invalid site identifier")
        // The start-loading event goes out before any POI, and so any site, is known.
        advertise(setupStaticWayfindingStartLoading)

        getPoi(poiLocation, animationType,
            onSuccess = { poi ->
                advertise(showSetupWayfindingAdvertise(poi))

                Plog.v("Static wayfinding setup: Destination: $poi")

                val details = showSetupWayfindingDetails(poi, onComplete)

                showPoiDetailsInternal(poi, animationType, details)
            },
            onFailure = onComplete
        )
    }

    /**
     * Shows the site and loads the tiles right after it gets the site details
     */
    private fun showSite(siteId: PTRIdentifier, animationType: PTRMapAnimationType = PTRMapAnimationType.standard, onComplete: Completion<Unit> = showSiteDefaultOnComplete) {

        Plog.v("Waiting to fetch site: $siteId")

        // Same failure path as the POI and wayfinding flows: retry re-enters showSite with
        // identical arguments.
        ptrSiteDataProvider.getSite(siteId) { site, error ->
            if (site == null) {
                Plog.e("Error fetching site: ${error?.cause}")

                val errorCause = error?.cause ?: ErrorCause.CouldntFetchSite

                handleSiteFailure(errorCause) {
                    showSite(siteId, animationType, onComplete)
                }

                return@getSite
            }

            advertise(showSiteAdvertise(site))

            val internalDetails = onShowSiteInternalCompleted(onComplete, siteId, animationType, site)

            showSiteInternal(site, animationType, internalDetails)
        }
    }

    /**
     * Waits until fragment is ready to show the site, then waits for the site data & tiles to load and displays the site.
     */
    private fun showSiteInternal(site: Site, animationType: PTRMapAnimationType = PTRMapAnimationType.standard, onComplete: Completion<Unit> = showSiteInternalDefaultOnComplete) {
        Plog.v("Waiting fragment to be ready to show site")
        // Everything in this block runs only once the fragment is ready; calls made earlier are
        // held by the handler.
        fragmentReadyTaskHandler.handle {
            // The viewing state is reset before the new site is shown, so the previous site's
            // state does not carry over.
            resetToDefaultViewingState()

            mapDataWorker?.show(site)
            Plog.v("waiting for site tiles to be ready")

            mapFragment?.loadTilesForSite(
                site,
                showSiteInternalTilesLoaded(site, animationType, onComplete)
            )

            setUserSelections(site)

            pointr?.analyticsManager?.addDisplayMapEvent(site)
        }
    }

    private fun showStartError(state: Pointr.State, errorCode: String? = null) {
        when (state) {
            Pointr.State.NO_INTERNET -> {
                val title = getString(R.string.internet_connection_issue)
                val message = getString(R.string.no_internet)
                showPointrInitializationErrorDialog(title, message, errorCode)
            }
            // An invalid deeplink URL is the only state shown without a retry button.
            Pointr.State.FAILED_INVALID_DEEPLINK_URL -> {
                val title = getString(R.string.incompatible_qr_title)
                val message = getString(R.string.incompatible_qr_message)
                showPointrInitializationErrorDialog(title, message, errorCode, false)
            }
            else -> {
                Plog.e("Pointr initialization failed with state: $state")
                val title = getString(R.string.initialization_failed_title)
                val message = getString(R.string.initialization_failed_message)
                showPointrInitializationErrorDialog(title, message, errorCode)
            }
        }
    }

    private fun showStaticWayfinding(poiSource: PTRMapWidgetPoiLocation, poiDestination: PTRMapWidgetPoiLocation, animationType: PTRMapAnimationType, onComplete: Completion<Unit>) {
        Plog.v("Static wayfinding: Advertise start loading event with invalid site identifier")
        // The destination is fetched first; the source is fetched only after it succeeds. A
        // failure of either goes straight to onComplete.
        advertise(staticWayfindingStartLoading)

        getPoi(poiDestination, animationType,
            onSuccess = { poi ->
                Plog.v("Static wayfinding: Destination poi: $poi")

                advertise(showStaticWayfindingAdvertise(poi))

                getPoi(poiSource, animationType, showStaticWayfindingDestination(poi, animationType, onComplete), onComplete)
            },
            onFailure = onComplete
        )
    }

    private fun showToastMessageOnUi(
        fragment: PTRMapWidgetFragment,
        toastMessageModel: ToastMessageModel
    ) {

        fragment.showToastMessage(toastMessageModel)
    }

    /**
     * Fetches the site, then waits for the fragment to be ready to start wayfinding to the poi.
     */
    private fun showWayfinding(
        siteId: PTRIdentifier,
        poiId: PTRIdentifier,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: Completion<Unit>
    ) {
        Plog.v("Waiting to fetch site: $siteId")

        // Failure handling matches showSite; on success, wayfinding is queued until the fragment
        // is ready instead of running at once.
        ptrSiteDataProvider.getSite(siteId) { site, error ->
            if (site == null) {
                Plog.e("Unable to get the site : ${error?.message}")

                val errorCause = error?.cause ?: ErrorCause.CouldntFetchSite

                handleSiteFailure(errorCause) {
                    showWayfinding(siteId, poiId, animationType, onComplete)
                }

                return@getSite
            }

            advertise(showWayfindingAdvertise(site))

            Plog.v("Waiting fragment to be ready")
            fragmentReadyTaskHandler.handle(
                showWayfindingReady(poiId, siteId, site, animationType, onComplete)
            )
        }
    }
}
