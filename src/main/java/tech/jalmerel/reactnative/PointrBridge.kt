/*
 * Connects a React Native app to the Pointr SDK. It initializes and starts the SDK, opens the map
 * widget activity on a site, POI, building, level or route, and streams calculated positions to
 * JavaScript. The single object keeps the React context, which the positioning listener reads each
 * time it forwards a position as a device event. Listeners attach only while the SDK reports
 * RUNNING: either at once in whenPointrRunning, or through the one-shot state listener after a
 * background start. Position maps include only the fields that hold valid values.
 */
package tech.jalmerel.reactnative

import mapevents.MapEventsListenerCreator

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositioningManager
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.site.SiteManager

import io.sentry.android.core.SentryLogcatAdapter

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import kotlin.random.Random
import kotlin.reflect.KMutableProperty

import org.json.JSONObject

internal object PointrBridge {
  /**
   * Must be set through setReactContext before any position is delivered, because
   * positioningListener reads it on every update and a lateinit read before assignment throws.
   */
  private lateinit var reactContext: ReactApplicationContext

  fun setReactContext(context: ReactApplicationContext) {
    reactContext = context
    // Has an effect only if the SDK is already RUNNING; otherwise listeners are attached later by
    // whenPointrRunning or the state listener.
    configureListeners()
  }

  fun initPointr(
    reactContext: ReactApplicationContext,
    clientId: String,
    baseUrl: String,
    licenceKey: String,
    env: String,
    logLevelIndex: Int
  ) {
    val params = PTRParams(clientId, licenceKey, baseUrl)
    try {
      // The index picks an enum entry by position, so 0 selects the first level; an index outside
      // 0 until entries.size throws, is logged, and leaves the params' own level in place.
      params.logLevel = Plog.LogLevel.entries[logLevelIndex]
    } catch (_: IndexOutOfBoundsException) {
      SentryLogcatAdapter.e("Pointr", "Could not set log level of PTRParams for logLevel: $logLevelIndex")
    }
    Pointr.with(reactContext, params)
  }

  fun whenPointrRunning(callback: Callback) {
    // With no SDK instance the callback is never invoked, so JS gets no answer.
    val pointrInstance = Pointr.getPointr() ?: return
    when (pointrInstance.state) {
      Pointr.State.RUNNING -> {
        configureListeners()
        callback.invoke(pointrInstance.state.name)
      }
      else -> {
        // The state listener must be registered before start is called, so that a fast transition
        // is not missed; it reports the final state name once.
        addStateListener { endState ->
          callback.invoke(endState)
        }
        // start runs on a new thread so the calling thread is not held while the SDK starts up.
        Thread {
          startPointr(pointrInstance)
        }.start()
      }
    }
  }

  fun loadSiteData(siteExternalId: String) {
    // Can block this thread for up to 10 seconds while site data loads; an unknown id or a missing
    // instance returns quietly without loading anything.
    val site = findSiteByExternalId(siteExternalId) ?: return
    val pointrInstance = Pointr.getPointr() ?: return
    pointrInstance.dataManager?.loadDataForSite(site)
  }

  // ReactNative sdk - Widget
  fun showSite(
    siteExternalId: String,
    animationType: Int,
    activityContext: Activity,
    callback: Callback
  ) {
    // Each show method builds the same kind of intent. The action names the screen, extras carry
    // the identifiers and animationType, and NEW_TASK is set. The dismiss callback is stored
    // statically on the activity class before launch, so a second call replaces the callback of
    // the first.
    val intent = Intent(activityContext, PointrMapWidgetActivity::class.java)
    intent.putExtra("mapEventsListener", MapEventsListenerCreator<PointrMapWidgetActivity>())
    intent.setAction("showSite")
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("animationType", animationType)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.setOnDismissCallback(callback)
    activityContext.startActivity(intent)
  }

  fun showPoiDetails(
    siteExternalId: String,
    poiExternalId: String,
    animationType: Int,
    activityContext: Activity,
    callback: Callback
  ) {
    val intent = Intent(activityContext, PointrMapWidgetActivity::class.java)
    intent.putExtra("mapEventsListener", MapEventsListenerCreator<PointrMapWidgetActivity>())
    // The extra keys here must match the ones PointrMapWidgetActivity reads for this action.
    intent.setAction("showPoiDetails")
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("poiExternalId", poiExternalId)
    intent.putExtra("animationType", animationType)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.setOnDismissCallback(callback)
    activityContext.startActivity(intent)
  }

  fun showBuilding(
    siteExternalId: String,
    buildingExternalId: String,
    animationType: Int,
    activityContext: Activity,
    callback: Callback
  ) {
    val intent = Intent(activityContext, PointrMapWidgetActivity::class.java)
    intent.putExtra("mapEventsListener", MapEventsListenerCreator<PointrMapWidgetActivity>())
    intent.setAction("showBuilding")
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("buildingExternalId", buildingExternalId)
    intent.putExtra("animationType", animationType)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.setOnDismissCallback(callback)
    activityContext.startActivity(intent)
  }

  fun showLevel(
    siteExternalId: String,
    buildingExternalId: String,
    levelIndex: Int,
    animationType: Int,
    activityContext: Activity,
    callback: Callback
  ) {
    val intent = Intent(activityContext, PointrMapWidgetActivity::class.java)
    intent.putExtra("mapEventsListener", MapEventsListenerCreator<PointrMapWidgetActivity>())
    intent.setAction("showLevel")
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("buildingExternalId", buildingExternalId)
    // levelIndex is passed as given, with no range check here.
    intent.putExtra("levelIndex", levelIndex)
    intent.putExtra("animationType", animationType)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.setOnDismissCallback(callback)
    activityContext.startActivity(intent)
  }

  fun showPathfindingToPoi(
    siteExternalId: String,
    poiExternalId: String,
    mobileStaticWayfinding: Boolean,
    animationType: Int,
    activityContext: Activity,
    callback: Callback
  ) {
    val intent = Intent(activityContext, PointrMapWidgetActivity::class.java)
    intent.putExtra("mapEventsListener", MapEventsListenerCreator<PointrMapWidgetActivity>())
    intent.setAction("showPathfindingToPoi")
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("poiExternalId", poiExternalId)
    // Passed as a boolean extra next to the POI id.
    intent.putExtra("mobileStaticWayfinding", mobileStaticWayfinding)
    intent.putExtra("animationType", animationType)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.setOnDismissCallback(callback)
    activityContext.startActivity(intent)
  }

  fun showPathBetweenPois(
    siteExternalId: String,
    sourcePoiExternalId: String,
    destinationPoiExternalId: String,
    animationType: Int,
    activityContext: Activity,
    callback: Callback
  ) {
    val intent = Intent(activityContext, PointrMapWidgetActivity::class.java)
    intent.putExtra("mapEventsListener", MapEventsListenerCreator<PointrMapWidgetActivity>())
    // This action string and the two extra keys below use the "POIs" and "Identifier" spellings,
    // unlike the "ExternalId" keys of the other show methods.
    intent.setAction("showPathBetweenPOIs")
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("sourcePoiExternalIdentifier", sourcePoiExternalId)
    intent.putExtra("destinationPoiExternalIdentifier", destinationPoiExternalId)
    intent.putExtra("animationType", animationType)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.setOnDismissCallback(callback)
    activityContext.startActivity(intent)
  }

  // Sets boolean widget options by property name via reflection; options that fail to parse are skipped
  fun applyWidgetOptions(jsonObject: JSONObject) {
    // Walks every member of the options object's class, so any mutable property whose name appears
    // in the JSON is a candidate; for example {"isLevelSelectorEnabled": true} sets
    // isBuildingLevelSelectorEnabled to true.
    PointrMapWidgetActivity.getOptions()::class.members.stream().forEach {
      if (it is KMutableProperty<*>) {
        // For isBuildingLevelSelectorEnabled only "isLevelSelectorEnabled" is read. A JSON key
        // with the property's own name passes this check, but the read below then throws and the
        // exception is swallowed.
        if (jsonObject.has(it.name) || (it.name == "isBuildingLevelSelectorEnabled" && jsonObject.has("isLevelSelectorEnabled"))) {
          try {
            val value = if (it.name == "isBuildingLevelSelectorEnabled")
              // getBoolean accepts a JSON boolean or the strings "true"/"false"; any other value
              // throws and that option keeps its current value.
              jsonObject.getBoolean("isLevelSelectorEnabled")
            else
              jsonObject.getBoolean(it.name)
            it.setter.call(PointrMapWidgetActivity.getOptions(), value)
          } catch (exception: Exception) {
          }
        }
      }
    }
  }

  /**
   * Returns null when there is no instance, when the SDK is not RUNNING, or when it has no
   * calculated position yet; otherwise it returns the same map shape that is streamed to JS.
   */
  val currentPositionMap: WritableMap?
    get() {
      // Check if Pointr instance is valid and running
      val pointrInstance = Pointr.getPointr() ?: return null
      if (pointrInstance.state != Pointr.State.RUNNING) return null

      // Get current position
      val currentPosition = pointrInstance.positioningManager?.currentCalculatedPosition ?: return null

      return buildPositionMap(currentPosition)
    }

  fun requestLocationPermissions(activity: Activity?) {
    val permissionManager = Pointr.getPointr()?.permissionManager ?: run {
      SentryLogcatAdapter.e("Pointr", "Permission manager is not ready")
      return
    }
    val currentActivity = activity ?: run {
      SentryLogcatAdapter.e("Pointr", "Could not get current activity")
      return
    }
    val permissionsToAsk = mutableListOf<String>()
    // Automatic SDK prompts are turned off in configureListeners, so this method is the path by
    // which these permissions get asked.
    if (!permissionManager.hasLocationPermissionAlwaysOrWhileInUse) {
      permissionsToAsk.add(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    // The Bluetooth scan and connect runtime permissions exist only from API level S upward, so
    // older devices skip them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !permissionManager.hasBluetoothPermission) {
      permissionsToAsk.add(Manifest.permission.BLUETOOTH_SCAN)
      permissionsToAsk.add(Manifest.permission.BLUETOOTH_CONNECT)
    }

    // Returns early when everything is already granted, so no system dialog appears.
    if (permissionsToAsk.isEmpty()) return

    // The lower bound is inclusive and the upper bound exclusive.
    val requestCode = Random.nextInt(0x400, 0x10000)
    currentActivity.requestPermissions(permissionsToAsk.toTypedArray(), requestCode)
  }

  /**
   * Called from setReactContext, from whenPointrRunning and from the state listener; each call
   * does nothing until the SDK is RUNNING.
   */
  private fun configureListeners() {
    // Check if Pointr instance is valid and running
    val pointrInstance = Pointr.getPointr() ?: return
    if (pointrInstance.state != Pointr.State.RUNNING) return

    // Add position listener
    pointrInstance.positioningManager?.addListener(positioningListener)

    // Disable automatic permission requests
    pointrInstance.permissionManager?.shouldRequestLocationPermissionForWhileInUse = false
    // With all three flags false the SDK itself does not prompt.
    pointrInstance.permissionManager?.shouldRequestBluetoothPermission = false
    pointrInstance.permissionManager?.shouldRequestLocationPermissionForAlways = false
  }

  fun removeListeners() {
    // Check if Pointr instance is valid and running
    val pointrInstance = Pointr.getPointr() ?: return
    // If the SDK is no longer RUNNING, the positioning listener is not removed here.
    if (pointrInstance.state != Pointr.State.RUNNING) return

    // Remove position listener
    pointrInstance.positioningManager?.removeListener(positioningListener)
  }

  /**
   * Called only on the background thread created in whenPointrRunning.
   */
  private fun startPointr(pointrInstance: Pointr) {
    pointrInstance.start()
  }

  /**
   * The listener fires stateListener once and then unregisters itself.
   */
  private fun addStateListener(stateListener: (String) -> Unit) {
    // Check if Pointr instance is valid
    val pointrInstance = Pointr.getPointr() ?: return
    
    // Add state listener
    pointrInstance.addListener(object : PointrListener {
      override fun onStateUpdated(state: Pointr.State?) {
        Plog.v("Pointr state updated: ${state?.name}}")
        if (state == null) return
        // Relies on the ordering of the state values. Anything at or below OFF, or at or above
        // RUNNING, counts as final, while states in between are ignored and the listener stays
        // registered.
        if (state.`val` <= Pointr.State.OFF.`val` || state.`val` >= Pointr.State.RUNNING.`val`) {
          pointrInstance.removeListener(this)
          // Attaches the positioning listener when the final state is RUNNING; for other states it
          // returns without doing anything.
          configureListeners()
          stateListener.invoke(state.name)
        }
      }
    })
  }

  /**
   * Returns null with no instance, with no site manager, or when no site has the given external
   * identifier.
   */
  private fun findSiteByExternalId(siteExternalId: String): Site? {
    val instance = Pointr.getPointr() ?: return null
    val siteManager = instance.siteManager ?: return null

    // Waits up to 10 seconds for site data when no sites are loaded yet
    val latch = Semaphore(0)
    val listener = object : SiteManager.Listener {
      override fun onSiteManagerDataChanged() {
        latch.release()
      }
    }
    siteManager.addListener(listener)
    if (siteManager.getSites().isEmpty()) {
      // After a timeout the lookup still runs; with no sites loaded it finds nothing, which the
      // site manager reports as null.
      latch.tryAcquire(10, TimeUnit.SECONDS)
    }
    // Removed in every case so that repeated lookups do not pile up listeners.
    siteManager.removeListener(listener)

    return siteManager.getSiteByExternalIdentifier(siteExternalId)
  }

  private fun emitToJs(context: ReactApplicationContext, eventName: String, params: WritableMap) {
    // Sends the map to JS listeners through the device event emitter, under eventName.
    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, params)
  }

  /**
   * Each key is written only when its source is present or valid. A position with no level and an
   * invalid latitude, for example, yields a map without levelIndex, latitude or longitude.
   */
  private fun buildPositionMap(position: CalculatedPosition): WritableMap {
    val result: WritableMap = Arguments.createMap()
    val site = position.site
    val building = position.building
    val level = position.level
    val coordinate = position.position

    // Site info
    if (site != null) {
      result.putString("siteInternalIdentifier", site.identifier)
      result.putString("siteExternalIdentifier", site.externalIdentifier)
    }

    // Building info
    if (building != null) {
      result.putString("buildingInternalIdentifier", building.identifier)
      result.putString("buildingExternalIdentifier", building.externalIdentifier)
    }

    // Level info
    if (level != null) {
      result.putInt("levelIndex", level.index)
    }

    // Position coordinates
    if (coordinate.lat != PositioningTypes.INVALID_FLOAT && coordinate.lon != PositioningTypes.INVALID_FLOAT) {
      result.putDouble("latitude", coordinate.lat)
      result.putDouble("longitude", coordinate.lon)
    }

    // Accuracy
    if (position.accuracy != PositioningTypes.INVALID_FLOAT) {
      result.putDouble("accuracy", position.accuracy)
    }

    // Heading
    if (position.headingAccuracyClass == CalculatedPosition.HeadingAccuracyClass.HIGH) {
      result.putDouble("heading", position.heading)
    }

    return result
  }

  /**
   * A single shared instance, so that removeListeners can detach the same object that
   * configureListeners attached.
   */
  private val positioningListener = object : PositioningManager.Listener {
    override fun onPositioningManagerCalculatedPosition(calculatedPosition: CalculatedPosition?) {
      // Null updates are dropped and nothing is emitted.
      if (calculatedPosition == null) return

      val params = buildPositionMap(calculatedPosition)
      emitToJs(reactContext, "onPositioningManagerCalculatedPosition", params)
    }

    // Level changes and service state changes are received but not forwarded to JS.
    override fun onPositioningManagerDetectedPositionLevelChange(detectedLevel: Level) {
    }

    override fun onPositioningManagerPositioningServiceStateChangedTo(state: PositioningTypes.PositioningServiceState) {
    }
  }
}
