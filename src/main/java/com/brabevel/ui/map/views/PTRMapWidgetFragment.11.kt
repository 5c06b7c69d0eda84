package com.brabevel.ui.map.views

import android.graphics.drawable.Drawable
import android.os.Looper

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIDialogType
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.R
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.models.getImageId
import com.brabevel.ui.map.models.getMessageId
import com.brabevel.ui.map.models.getTitleId
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.helper_views.PTRDialog.PtrDialogButtonModel
import com.brabevel.ui.map.views.helper_views.PTRDialog.PtrDialogModel
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.notificationDialog.DialogRequest
import com.brabevel.ui.map.views.notificationDialog.MapWidgetNotificationDialogManager
import com.brabevel.ui.map.views.onboarding.OnBoardingDialog
import com.brabevel.ui.util.extensions.toPTRDialogModel

import java.lang.ref.WeakReference

class PTRMapWidgetFragment : PTRFragment() {

    companion object {
        /**
         * This lives in the companion, so all instances share one onboarding dialog, and each new
         * one replaces the last.
         */
        var ptrOnBoardingDialog: OnBoardingDialog? = null
    }

    /**
     * Built on the main looper, so runOnUiThread work runs on the UI thread.
     */
    internal val executor: PointrExecutor = PointrExecutor(Looper.getMainLooper())

    private var dialog: PTRDialog? = null

    var mapFragment: PTRMapFragment? = null
        private set
    internal lateinit var ptrSiteDataProvider: PTRSiteDataProvider

    /**
     * Queues tasks until the fragment is ready to run them.
     */
    private val fragmentReadyTaskHandler = PendingTasksHandler()

    private val obReadyTaskHandler = PendingTasksHandler()

    /**
     * Runs whatever the user chose. Onboarding is rebuilt from the current permission list, so it
     * finishes when nothing is missing and asks again otherwise.
     */
    private val permissionsRequests =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            unregistermLocationPermission()
            showGenericOnboarding()
        }

    private fun showBuilding(
        siteId: PTRIdentifier,
        buildingId: PTRIdentifier,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((Building) -> Unit)? = {},
    ) {

        // On any failure the block given to handleSiteFailure repeats the whole lookup with the
        // same arguments, starting again from the site.
        fun onSiteReady(site: Site?, error: PTRBaseError?) {
            if (site == null) {
                Plog.e("Unable to get the site : ${error?.message}")
                handleSiteFailure(error?.cause ?: ErrorCause.CouldntFetchSite) {
                    showBuilding(
                        siteId = siteId,
                        buildingId = buildingId,
                        animationType = animationType,
                        onComplete = onComplete,
                    )
                }
                return
            }
            advertise { listener -> listener.onSiteChanged(site) }

            Plog.v("Waiting to fetch building: $buildingId, site: $siteId")
            ptrSiteDataProvider.getBuilding(siteId, buildingId) { building, buildingError ->
                if (building == null) {
                    Plog.w("Error fetching building:${buildingError?.message}")
                    handleSiteFailure(buildingError?.cause ?: ErrorCause.CouldntFetchBuilding) {
                        showBuilding(
                            siteId = siteId,
                            buildingId = buildingId,
                            animationType = animationType,
                            onComplete = onComplete,
                        )
                    }
                    return@getBuilding
                }

                showBuildingInternal(building, animationType, onComplete)
            }
        }

        Plog.v("Waiting to get site: $siteId")
        ptrSiteDataProvider.getSite(siteId, ::onSiteReady)
    }

    // Last point of showBuilding method
    private fun showBuildingInternal(
        building: Building,
        animationType: PTRMapAnimationType,
        onComplete: ((Building) -> Unit)?
    ) {
        Plog.v("Waiting PTRMapWidgetFragment to be ready to show building")
        // The body is queued in fragmentReadyTaskHandler and may run after this method has
        // returned.
        fragmentReadyTaskHandler.handle {
            Plog.v("PTRMapWidget fragment is ready to load building")

            // The reset runs before the new building is shown, so a selected POI or route from the
            // previous view does not carry over.
            resetToDefaultViewingState()

            // The building's default level is shown without zooming. The reset above uses the
            // currently selected level instead.
            mapDataWorker?.show(defaultLevel = building.defaultLevel, lockMapRotation = false, zoomToLevel = false)
            Plog.v("Waiting for tiles to be downloaded for building")

            mapFragment?.loadTilesForBuilding(building)
            {
                // Tiles are loaded for building

                mapFragment?.ptrMapFragmentListener?.onBuildingReady(building, animationType)

                // onComplete and onBuildingSwitchComplete fire only after POIs are fetched, and
                // never when mapListener is null.
                mapFragment?.mapListener?.let { listener ->
                    pointrPois.fetch {  poisAndC ->
                        listener.onPoisFetched(poisAndC, building)

                        onComplete?.invoke(building)
                        mapFragment?.ptrMapFragmentListener?.onBuildingSwitchComplete(building)
                    }
                }
            }

            // This runs as soon as the tile load has started, not after the tiles arrive, so
            // selections and the analytics event come before onBuildingReady.
            setUserSelections(building = building)
            pointr?.analyticsManager?.addDisplayMapEvent(building)
        }
    }

    private fun showLevel(
        siteId: PTRIdentifier,
        buildingId: PTRIdentifier,
        levelIndex: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldZoomToLevel: Boolean = true,
        onComplete: ((Level) -> Unit)? = {},
    ) {

        fun onSiteReady(site: Site?, error: PTRBaseError?) {
            if (site == null) {
                Plog.e("Error fetching site: ${error?.cause ?: "Unknown error"}")
                handleSiteFailure(error?.cause ?: ErrorCause.CouldntFetchSite) {
                    showLevel(
                        siteId = siteId,
                        buildingId = buildingId,
                        levelIndex = levelIndex,
                        animationType =  animationType,
                        shouldZoomToLevel =shouldZoomToLevel,
                        onComplete = onComplete,
                    )
                }
                return
            }
            advertise { listener -> listener.onSiteChanged(site) }

            Plog.v("Wait to fetch the level: $levelIndex, building: $buildingId, site: $siteId")
            ptrSiteDataProvider.getLevel(siteId, buildingId, levelIndex) { level, levelError ->
                if (level == null) {
                    Plog.e("Unable to fetch the level:${levelError?.message}")
                    handleSiteFailure(levelError?.cause ?: ErrorCause.CouldntFetchLevel) {
                        showLevel(
                            siteId = siteId,
                            buildingId = buildingId,
                            levelIndex = levelIndex,
                            animationType = animationType,
                            shouldZoomToLevel = shouldZoomToLevel,
                            onComplete = onComplete
                        )
                    }
                    return@getLevel
                }
                Plog.v("PTRMapWidgetFragment: Waiting for tiles to be downloaded on PTRMapWidgetFragment")

                // Do a check to make sure this is the right level we got back.
                if (levelIndex == level.index) {
                    Plog.v("PTRMapWidgetFragment: Level Is ready")

                    mapFragment?.loadTilesForLevel(level, shouldZoomToLevel)
                    {
                        Plog.v("PTRMapWidgetFragment: Tiles are downloaded on PTRMapWidgetFragment")

                        // Tiles are loaded for level
                        mapFragment?.ptrMapFragmentListener?.onLevelReady(level, animationType, shouldZoomToLevel)
                        // The order is onLevelReady, then the caller's onComplete, then
                        // onLevelSwitchComplete.
                        onComplete?.invoke(level)

                        mapFragment?.ptrMapFragmentListener?.onLevelSwitchComplete(level)
                    }
                } else {
                    // On a mismatch no tiles are loaded, so onComplete and onLevelSwitchComplete
                    // are never called for this request.
                    Plog.w("Level indexes didn't match. The map associated with the requested index will be shown")
                }
            }
        }

        Plog.v("Wait to fetch site: $siteId")
        ptrSiteDataProvider.getSite(siteId, ::onSiteReady)
    }

    internal fun showErrorDialog(
        error: PTRError,
        primaryButton: PtrDialogButtonModel? = null,
        secondaryButton: PtrDialogButtonModel? = null
    ) {
        // The dialog is built on the main thread. A detached fragment has no context, so nothing
        // is queued then.
        executor.runOnUiThread {
            val weakRef = WeakReference(this@PTRMapWidgetFragment)
            weakRef.get()?.context?.let {
                // A PTRUIError carried by the error takes priority. Otherwise the model comes from
                // the error's resources, with an OK button that only dismisses when no primary
                // button is given.
                val dialogModel = error.ptrUIError?.toPTRDialogModel(it) ?: PtrDialogModel(
                    imageRes = error.getImageId(),
                    title = weakRef.get()?.getString(error.getTitleId()),
                    message = weakRef.get()?.getString(error.getMessageId()),
                    okButton = primaryButton ?: PtrDialogButtonModel(
                        text = weakRef.get()?.getString(R.string.ok),
                        onClick = { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        }
                    ),
                    cancelButton = secondaryButton,
                    errorCode = error.ptrUIError?.errorCode
                )
                MapWidgetNotificationDialogManager.enqueue(
                    DialogRequest.ErrorDialog(dialogModel, false, it)
                )
            }
        }
    }

    internal fun showErrorDialog(error: PTRUIError) {
        executor.runOnUiThread {
            val weakRef = WeakReference(this@PTRMapWidgetFragment)
            weakRef.get()?.context?.let {
                val request = if (error.dialogType == PTRUIDialogType.Classic) {
                    DialogRequest.ErrorDialog(error.toPTRDialogModel(it), false, it)
                } else {
                    DialogRequest.SteppedWarningDialog(error, it)
                }
                // The request is dropped unless the activity is at least RESUMED. The other
                // overload queues its dialog whatever the state.
                if (weakRef.get()?.activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                    MapWidgetNotificationDialogManager.enqueue(request)
                }
            }
        }
    }

    private fun showGenericOnboarding() {
        // Any onboarding dialog already open is dismissed, so that a repeat call after the
        // permission result leaves only one on screen.
        ptrOnBoardingDialog?.dismiss()

        val permissions = this@PTRMapWidgetFragment.necessaryPermissionList

        // All permissions are granted, so the tasks waiting for onboarding can run.
        if (permissions.isEmpty()) {
            // Tasks waiting in obReadyTaskHandler run only once no permissions are missing.
            pointr?.onboardingState = true
            obReadyTaskHandler.runPendingOperations()
            return
        }

        context?.let {
            // Image order: the configured resource first, then the default icon when there is no
            // logo URL. A null here means the logo is loaded from obLogoUrl.
            val defaultDrawable = widgetConfig.onBoardingConfiguration.topImageResId ?: run {
                if (obLogoUrl.isNullOrBlank()) {
                    R.drawable.default_icon
                } else {
                    null
                }
            }

            val thePermissionsDialog = OnBoardingDialog(
                context = it,
                title = appTitle,
                logoDrawable = R.drawable.ic_ob_wayfinder_logo,
                permissionTitle = this@PTRMapWidgetFragment.getString(R.string.ob_grant_location_permission_title, appTitle),
                permissionDescription = getString(R.string.ob_grant_location_permission_description, appTitle),
                permissionInstruction = getString(R.string.ob_view_options),
                privacyPolicyLink = privacyPolicyLink,
                geofenceEnabled = isGeofenceNotificationsEnabled
            ) {
                permissionsRequests.launch(permissions.toTypedArray())
            }.apply {
                // The dialog can't be closed with back or an outside tap, so it ends only when the
                // permission request is launched.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
            ptrOnBoardingDialog = thePermissionsDialog

            // A local drawable returns early and skips the network load. If it can't be resolved,
            // the code falls through to loading obLogoUrl.
            if (defaultDrawable != null) {
                val d = ContextCompat.getDrawable(it, defaultDrawable)
                if (d != null) {
                    executor.runOnUiThread {
                        thePermissionsDialog.setClientImageIcon(d)
                        // In every image path the dialog is shown only once the fragment is ready,
                        // and only after its icon is set.
                        fragmentReadyTaskHandler.handle {
                            thePermissionsDialog.show()
                        }
                    }
                    return
                }
            }

            Glide.with(it).load(obLogoUrl)
                .J0(object : RequestListener<Drawable> {
                    // If the logo fails, the default icon is used and the dialog is still shown.
                    // Returning false lets Glide go on with its normal failure handling.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        executor.runOnUiThread {
                            ContextCompat.getDrawable(it, R.drawable.default_icon)?.let { d ->
                                thePermissionsDialog.setClientImageIcon(d)
                            }
                            fragmentReadyTaskHandler.handle {
                                thePermissionsDialog.show()
                            }
                        }

                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        executor.runOnUiThread {
                            thePermissionsDialog.setClientImageIcon(resource)
                            fragmentReadyTaskHandler.handle {
                                thePermissionsDialog.show()
                            }
                        }

                        // Returning false lets Glide also deliver the resource to its target as
                        // usual.
                        return false
                    }

                }).S0()
        }
    }

    /**
     * Resets the map to the default viewing state.
     * Will deselect any selected POI, remove any potentially selected and drawn route,
     * and will center the map around the user if possible.
     */
    private fun resetToDefaultViewingState() {
        Plog.v("Resetting to default viewing state")

        poiSelectionWidget?.remove()
        pointr?.routeManager?.clearRoute()
        mapDataWorker?.show(defaultLevel = getSelectedLevel(), lockMapRotation = false)

        // Zooming and centering on the user are skipped while the map has no mapWrapper.
        mapFragment?.mapWrapper?.let {
            zoomToDefaultLevel()
            centerOnUser(true, false)
        }
    }

}
