/*
 * An Android screen that hosts a map widget fragment, performs the one action named by the
 * launching intent's action string, and reports the outcome to the shared callback. onCreate
 * checks that a Pointr instance exists and queues showWidgetForIntent as pendingAction. If Pointr
 * is already RUNNING, the action runs at once; otherwise Pointr starts on a background thread and
 * pointrStateListener runs the action on the UI thread once RUNNING arrives. Most actions build a
 * focus or wayfinding action whose onComplete hands the result to reportActionResult. The path
 * action resolves the site, both POIs and the route off the UI thread, waits for site data, opens
 * the site, and then draws the POIs and route through showPath. Each call to the callback is
 * followed by clearing it, so a later report finds no callback.
 */
package tech.jalmerel.reactnative

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit

import com.facebook.react.bridge.Callback
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRMapWidgetBuildingLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLevelLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetSiteLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetStaticWayfindingAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetWayfindingAction
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.handlers.ExitButtonEventsHandler
import com.brabevel.ui.map.models.PTRMapSymbolLayer
import com.brabevel.ui.map.models.events_listeners.MapEventsListener
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.PTRMapWidgetFragment

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import mapevents.MapEventsListenerCreator
import com.brabevel.ui.R

class PointrMapWidgetActivity : androidx.appcompat.app.AppCompatActivity() {
    companion object {
        /**
         * Lives in the companion object, so every instance of this screen shares it; it is null
         * once a result has been reported or the screen that started with it closes.
         */
        var callback: Callback? = null
        /**
         * Created once and shared by every widget this screen builds, so changes made here or
         * through getOptions carry over to later launches.
         */
        val configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration.defaultConfiguration()

        /**
         * Should be set before the screen is launched, because each instance captures the value
         * present at construction as startCallback and compares against it in onDestroy.
         */
        fun setOnDismissCallback(callback: Callback?) {
            this.callback = callback
        }

        /**
         * Returns the shared instance itself, so callers change the configuration that later
         * widgets are built with.
         */
        fun getOptions(): PTRMapWidgetConfiguration = configuration

        /**
         * Draws the two POIs and the route on the open widget's map in three dependent steps: add
         * a symbol layer, add both POIs as features of that layer, then zoom and set the route. A
         * failure at either asynchronous step closes the screen and reports the value that the
         * failing step returned; success reports null.
         */
        private fun showPath(
            pointrMapActivity: PointrMapWidgetActivity,
            poi1: Poi,
            poi2: Poi,
            route: Route,
        ) {
            val fragment = pointrMapActivity.widgetFragment
            if (fragment != null) {
                val webView = fragment.mapFragment

                if (webView != null) {
                    val handlerMapLayer = PTRMapSymbolLayer()

                    // Features are added only after this callback confirms the layer exists,
                    // because they are placed by the layer's identifier.
                    webView.addLayer(handlerMapLayer) { newLayerReady, layerId ->

                        if (!newLayerReady) {
                            pointrMapActivity.finish()
                            callback?.invoke(layerId)
                            callback = null
                            return@addLayer
                        }

                        webView.addFeatures(listOf(poi1, poi2), handlerMapLayer.identifier) { newFeatureReady, errorMessage ->
                            if (!newFeatureReady) {
                                pointrMapActivity.finish()
                                callback?.invoke(errorMessage)
                                callback = null
                                return@addFeatures
                            }

                            // Centres on the first POI, which handlePathIntent passes as the
                            // route's source.
                            webView.zoomToLocation(GeoPoint(poi1.position.lat, poi1.position.lon))
                            webView.currentRoute = route

                            callback?.invoke(null)
                            callback = null
                        }
                    }
                    // Returning here leaves all reporting to the asynchronous callbacks above, so
                    // the "Map is not ready" path below runs only when the fragment or its map is
                    // null.
                    return
                }
            }

            pointrMapActivity.finish()
            callback?.invoke("Map is not ready")
            callback = null
        }
    }

    /**
     * Stays null until an action builds a fragment, so later calls through it do nothing for a
     * missing id or an unknown action string.
     */
    private var widgetFragment: PTRMapWidgetFragment? = null
    /**
     * Taken from the intent in showWidgetForIntent and detached from the fragment in onDestroy.
     */
    private var mapEventsListener: MapEventsListener? = null
    /** The callback in place when this instance was created. */
    private val startCallback = callback
    /**
     * Work deferred until Pointr reaches RUNNING; it is reset to a no-op after it runs, so it runs
     * at most once.
     */
    var pendingAction: () -> Unit = {}

    /**
     * Reacts only to RUNNING and the listed failure states; any other state is ignored and the
     * listener stays registered.
     */
    private val pointrStateListener = object: PointrListener {
        override fun onStateUpdated(newState: Pointr.State?) {
            Plog.v("Pointr state updated: ${newState?.name}")

            if (newState == Pointr.State.RUNNING) {
                Plog.v("Pointr is Running")

                // Unregistering before the action runs keeps a later RUNNING update from
                // triggering it again.
                currentPointr()?.removeListener(this)

                // Posted to the UI thread because the action creates fragments; runOnUiThread runs
                // it directly if already on that thread.
                runOnUiThread {
                    pendingAction()
                    pendingAction = {}
                }
            } else if (newState == Pointr.State.FAILED_VALIDATION ||
                newState == Pointr.State.FAILED_REGISTRATION ||
                newState == Pointr.State.FAILED_INVALID_DEEPLINK_URL ||
                newState == Pointr.State.NO_INTERNET ||
                newState == Pointr.State.OFF) {

                // newState cannot be null here, because it matched one of the listed states.
                Plog.e("Pointr could not start. Current state: ${newState.name}")

                callback?.invoke("Starting Pointr resulted in ${newState.name}")
                callback = null

                currentPointr()?.removeListener(this)

                // The toast and finish run on the UI thread, while the report above runs on
                // whatever thread delivered the update.
                runOnUiThread {
                    Toast.makeText(
                        applicationContext,
                        "Could not start maps.",
                        Toast.LENGTH_LONG
                    ).show()

                    finish()
                }
            }
        }
    }

    /**
     * Closing through the widget's exit button counts as a dismissal and is reported as a non-null
     * reason.
     */
    private val exitButtonListener = object : ExitButtonEventsHandler() {
        override fun onExitClicked(
            mapWidget: PTRMapWidgetFragment,
            exitButton: TextView
        ) {
            callback?.invoke("Map widget dismissed")
            callback = null
            finish()
        }
    }

    //region Life cycle methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.map_widget_activity)

        // Lets the layout draw into the display cutout area along the short edges of the screen.
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // Returning the insets unchanged passes them on; the listener only logs the cutout.
        findViewById<ConstraintLayout>(R.id.rootLayout).setOnApplyWindowInsetsListener { _, windowInsets ->
            Log.d("Tag", "Inset: ${windowInsets.displayCutout}")
            windowInsets
        }

        // Without a Pointr instance no action can run, so the screen reports and closes before
        // registering the listener.
        if (currentPointr() == null) {
            Plog.e("CRITICAL!! Pointr is null. Did you call Pointr.with before?")
            callback?.invoke("Pointr is not initialized")
            callback = null
            finish()
            return
        }

        //Listen to start events
        currentPointr()?.addListener(pointrStateListener)

        //Perform the deeplink action
        pendingAction = { showWidgetForIntent() }

        // The listener will not see a RUNNING transition that has already happened, so the action
        // runs here and the listener is removed.
        if (currentPointr()?.state == Pointr.State.RUNNING) {
            Plog.v("Pointr already running - will invoke the action.")
            pendingAction()

            pendingAction = {}

            currentPointr()?.removeListener(pointrStateListener)
        } else {
            Plog.v("Starting Pointr...")

            // Started on a separate thread so the UI thread does not make the start call; the
            // result arrives later through pointrStateListener.
            Thread {
                currentPointr()?.start()
            }.start()
        }
    }

    /**
     * Detaches both listeners before the fragment is removed, so neither Pointr nor the fragment
     * keeps calling into a destroyed screen.
     */
    override fun onDestroy() {
        currentPointr()?.removeListener(pointrStateListener)

        mapEventsListener?.let { listener ->
            widgetFragment
                ?.removeListener(listener)
        }

        // The activity is stopped by now, so its fragment state counts as saved.
        widgetFragment?.let {
            supportFragmentManager.commit(allowStateLoss = true) {
                remove(it)
            }
        }

        // A result that arrives after this screen closes finds no callback and is dropped. A
        // configuration change, or a newer screen's callback, keeps it for the screen that reports.
        // pendingAction is also cleared so no queued work runs on a destroyed activity.
        if (!isChangingConfigurations && callback === startCallback) {
            callback = null
        }
        pendingAction = { }

        super.onDestroy()
    }

    //endregion

    //region Utils

    private fun showWidgetForIntent() {
        // Set on the shared configuration, so onboarding stays off for every widget built
        // afterwards.
        configuration.isOnboardingEnabled = false

        // From API 33 the typed getParcelableExtra is used, and older versions use the deprecated
        // form; either gives null when the extra is absent.
        mapEventsListener = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("mapEventsListener", MapEventsListenerCreator::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<MapEventsListenerCreator<*>>("mapEventsListener")
        }

        // An action string that matches no branch builds no fragment and makes no report here.
        when (intent.action) {
            "showLevel" -> {
                val siteExternalId = intent.getStringExtra("siteExternalId")
                val buildingExternalId = intent.getStringExtra("buildingExternalId")
                // INVALID_INTEGER is the default returned when the extra is absent, so it marks a
                // missing level; any other value, including 0, is accepted.
                val levelIndex = intent.getIntExtra("levelIndex", PositioningTypes.INVALID_INTEGER)
                if (siteExternalId != null && buildingExternalId != null && levelIndex != PositioningTypes.INVALID_INTEGER) {
                    val location = PTRMapWidgetLevelLocation(
                        siteExternalId,
                        buildingExternalId,
                        levelIndex,
                        true
                    )

                    val action = PTRMapWidgetFocusAction(location)
                    // The widget calls this when the focus action ends, and that ends the wait of
                    // the JS side.
                    action.onComplete = ::reportActionResult
                    widgetFragment = PTRMapWidgetFragment.newInstance(
                        supportFragmentManager,
                        R.id.mapWidgetContainer,
                        configuration,
                        action
                    )
                } else {
                    Plog.e("Site or Building Id not provided")

                    callback?.invoke("Site or Building Id not provided")
                    callback = null
                    finish()
                }
            }

            "showPathBetweenPOIs" -> {
                // Waits for site data, so it runs off the UI thread.
                Thread { handlePathIntent(intent) }.start()
            }

            "showPoiDetails" -> {
                val siteExternalId = intent.getStringExtra("siteExternalId")
                val poiExternalId = intent.getStringExtra("poiExternalId")
                if (siteExternalId != null && poiExternalId != null) {
                    val location = PTRMapWidgetPoiLocation(
                        siteExternalId,
                        poiExternalId,
                        true
                    )
                    val action = PTRMapWidgetFocusAction(location)
                    action.onComplete = ::reportActionResult
                    widgetFragment = PTRMapWidgetFragment.newInstance(
                        supportFragmentManager,
                        R.id.mapWidgetContainer,
                        configuration,
                        action
                    )
                } else {
                    Plog.e("Site or Poi Id not provided")

                    callback?.invoke("Site or Poi Id not provided")
                    callback = null
                    finish()
                }
            }

            "showSite" -> {
                var siteExternalId = intent.getStringExtra("siteExternalId")
                Plog.e("Site: " + siteExternalId)
                if (siteExternalId != null) {
                    var location = PTRMapWidgetSiteLocation(siteExternalId, true)
                    var action = PTRMapWidgetFocusAction(location)
                    action.onComplete = ::reportActionResult
                    widgetFragment = PTRMapWidgetFragment.newInstance(
                        supportFragmentManager,
                        R.id.mapWidgetContainer,
                        configuration,
                        action
                    )
                } else {
                    Plog.e("Site External Id not provided")

                    callback?.invoke("Site External Id not provided")
                    callback = null
                    finish()
                }
            }

            "showPathfindingToPoi" -> {
                var siteExternalId = intent.getStringExtra("siteExternalId")
                var poiExternalId = intent.getStringExtra("poiExternalId")
                // Defaults to false, which selects the normal wayfinding action; true selects
                // static wayfinding with no start given.
                var isMobileStaticWayfinding = intent.getBooleanExtra("mobileStaticWayfinding", false)
                if (siteExternalId != null && poiExternalId != null) {
                    var location = PTRMapWidgetPoiLocation(siteExternalId, poiExternalId, true)
                    val action = if (isMobileStaticWayfinding) {
                        PTRMapWidgetStaticWayfindingAction(null, location)
                    } else {
                        PTRMapWidgetWayfindingAction(location)
                    }
                    action.onComplete = ::reportActionResult

                    widgetFragment = PTRMapWidgetFragment.newInstance(
                        supportFragmentManager,
                        R.id.mapWidgetContainer,
                        configuration,
                        action
                    )
                } else {
                    Plog.e("Site or Poi Id not provided")

                    callback?.invoke("Site or Poi Id not provided")
                    callback = null
                    finish()
                }
            }

            "showBuilding" -> {
                var siteExternalId = intent.getStringExtra("siteExternalId")
                var buildingExternalId = intent.getStringExtra("buildingExternalId")
                if (siteExternalId != null && buildingExternalId != null) {
                    var location = PTRMapWidgetBuildingLocation(siteExternalId, buildingExternalId, true)
                    var action = PTRMapWidgetFocusAction(location)
                    action.onComplete = ::reportActionResult
                    widgetFragment = PTRMapWidgetFragment.newInstance(
                        supportFragmentManager,
                        R.id.mapWidgetContainer,
                        configuration,
                        action
                    )
                } else {
                    Plog.e("Site or Building Id not provided")

                    callback?.invoke("Site or Building Id not provided")
                    callback = null
                    finish()
                }
            }
        }
        // Does nothing when no fragment was built, as with a missing id.
        widgetFragment?.exitButtonEventsHandler = exitButtonListener
        // A listener is attached only when the intent carried one and a fragment was built.
        mapEventsListener?.let { widgetFragment?.addListener(it) }
    }

    /**
     * Runs on a background thread. It validates the extras and Pointr managers in order, and the
     * first missing one closes the screen and reports its own message. Only after the site, both
     * POIs and a route exist does it create the widget.
     */
    private fun handlePathIntent(intent: Intent) {
        val siteExternalId = intent.getStringExtra("siteExternalId")
        if (siteExternalId == null) {
            finish()
            callback?.invoke("Site is not provided")
            callback = null
            return
        }

        val levelIndex = intent.getIntExtra("levelIndex", PositioningTypes.INVALID_INTEGER)

        val sourcePoiExternalIdentifier = intent.getStringExtra("sourcePoiExternalIdentifier")
        if (sourcePoiExternalIdentifier == null) {
            finish()
            callback?.invoke("Source poi is not provided")
            callback = null
            return
        }

        val destinationPoiExternalIdentifier = intent.getStringExtra("destinationPoiExternalIdentifier")
        if (destinationPoiExternalIdentifier == null) {
            finish()
            callback?.invoke("Destination poi is not provided")
            callback = null
            return
        }

        val animationTypeOrdinal = intent.getIntExtra("animationType", 0)
        val animationType = try {
            PTRMapAnimationType.values()[animationTypeOrdinal]
        } catch (ex: IndexOutOfBoundsException) {
            PTRMapAnimationType.none
        }

        val siteManager = currentPointr()?.siteManager
        if (siteManager == null) {
            finish()
            callback?.invoke("Site Manager is not ready")
            callback = null
            return
        }
        val poiManager = currentPointr()?.poiManager
        if (poiManager == null) {
            finish()
            callback?.invoke("Poi Manager is not ready")
            callback = null
            return
        }

        val pathManager = currentPointr()?.wayfindingManager
        if (pathManager == null) {
            finish()
            callback?.invoke("Path Manager is not ready")
            callback = null
            return
        }

        val site = siteManager.getSiteByExternalIdentifier(siteExternalId)
        if (site == null) {
            finish()
            callback?.invoke("Site `$siteExternalId` does not exist.")
            callback = null
            return
        }

        // Blocks this background thread for up to 15 seconds; it continues after a timeout as
        // well, so unloaded data makes the POI lookups below fail with a "does not exist" report.
        waitForSiteData(site, 15L)

        val source = poiManager.getPoiByExternalIdentifier(site, sourcePoiExternalIdentifier)
        if (source == null) {
            finish()
            callback?.invoke("Source poi `$sourcePoiExternalIdentifier` does not exist within site `${site.name}`.")
            callback = null
            return
        }

        val destination = poiManager.getPoiByExternalIdentifier(site, destinationPoiExternalIdentifier)
        if (destination == null) {
            finish()
            callback?.invoke("Destination poi `$destinationPoiExternalIdentifier` does not exist within site ${site.name}.")
            callback = null
            return
        }
        // Calculates a route from the source to a list that holds only the destination; a null
        // result is reported as a failure.
        val route = pathManager.calculateRoute(source, listOf(destination))
        if (route == null) {
            finish()
            callback?.invoke("Unable to calculate path")
            callback = null
            return
        }

        // The widget opens on the site; once the site is shown, showPath draws on its map.
        val siteAction = PTRMapWidgetFocusAction(PTRMapWidgetSiteLocation(siteExternalId, true))
        // The path is drawn only after the widget has shown the site, and it is posted to the main
        // looper because the map calls must run on the UI thread.
        siteAction.onComplete = {
            Handler(mainLooper).post {
                showPath(this, source!!, destination!!, route)
            }
        }
        // This method runs off the UI thread, so the fragment is created on it.
        runOnUiThread {
            // The screen may have closed while the lookups ran, and creating a fragment on a
            // destroyed screen is skipped.
            if (isDestroyed) return@runOnUiThread
            widgetFragment = PTRMapWidgetFragment.newInstance(
                supportFragmentManager,
                R.id.mapWidgetContainer,
                configuration,
                siteAction
            )
            widgetFragment?.exitButtonEventsHandler = exitButtonListener
            mapEventsListener?.let { widgetFragment?.addListener(it) }
        }
    }

    // Blocks until the site's data is loaded or the timeout elapses
    private fun waitForSiteData(theSite: Site, timeoutInSeconds: Long) {
        // Without a data manager there is nothing to wait for, so the method returns at once.
        val dataManager = currentPointr()?.dataManager ?: return
        val semaphore = Semaphore(0)

        val siteDataListener = SiteDataListener(theSite, semaphore)

        // Registering before the readiness check means a completion that arrives between the check
        // and the wait still releases the semaphore.
        dataManager.addListener(siteDataListener)

        if (dataManager.isSiteContentReady(theSite)) {
            dataManager.removeListener(siteDataListener)
            return
        }

        // Starts the load; the listener releases the semaphore when this site's data completes.
        dataManager.loadDataForSite(theSite)

        // Waits up to the timeout for the release; on timeout the listener is removed so it no
        // longer refers to this wait.
        if (!semaphore.tryAcquire(timeoutInSeconds, TimeUnit.SECONDS)) {
            dataManager.removeListener(siteDataListener)
            semaphore.release()
        }
    }

    /** The widget's completion of the action reaches JS: null on success, else the failure message. */
    private fun reportActionResult(reason: String) {
        // For example, a reason of "" reports null, and "Poi not found" reports that text
        // unchanged.
        callback?.invoke(reason.ifEmpty { null })
        callback = null
    }

    /**
     * Looks up the process-wide instance on each call rather than caching it, so each check sees
     * the current instance.
     */
    fun currentPointr() : Pointr? {
        return Pointr.getPointr()
    }

    //endregion

    private class SiteDataListener internal constructor(
        private val site: Site,
        private val semaphore: Semaphore,
    ) : DataManager.Listener {
        /**
         * Releases only for the site it was created with, so completions for other sites are
         * ignored; it releases whatever the error flags say, so a failed load also ends the wait.
         */
        override fun onDataManagerCompleteAllForSite(
            associatedSite: Site,
            clientError: Boolean,
            serverError: Boolean,
            errorList: List<ErrorMessage>?,
        ) {
            if (site == associatedSite) {
                semaphore.release()
            }
        }
    }
}
