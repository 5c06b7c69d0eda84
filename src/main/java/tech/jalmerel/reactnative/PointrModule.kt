/*
 * Exposes the indoor-map calls to React Native JS, with each method forwarding its arguments to
 * PointrBridge. The bridge gets the React context once, when the module is constructed, and before
 * any JS call reaches it. Methods that open map screens also need the current activity and do
 * nothing when there is none. The other methods pass plain values, a converted options map or a
 * promise straight through. No state is kept here; all shared state lives in PointrBridge.
 */
package tech.jalmerel.reactnative

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

import org.json.JSONObject

/**
 * The React Native module that JS calls for the indoor maps: each method hands its arguments on to
 * [PointrBridge], with the module's context and the activity JS runs in where the bridge needs them.
 */
class PointrModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  /**
   * This runs in the constructor, so the bridge has the context before React Native can route any
   * JS method to this instance.
   */
  init {
    PointrBridge.setReactContext(reactContext)
  }

  /**
   * JS looks the module up by this exact string, so changing it breaks every JS call site.
   */
  override fun getName(): String = "PointrModule"

  @ReactMethod
  fun initPointr(clientId: String, baseUrl: String, licenceKey: String, env: String, logLevelIndex: Int) {
    PointrBridge.initPointr(reactApplicationContext, clientId, baseUrl, licenceKey, env, logLevelIndex)
  }

  @ReactMethod
  fun whenPointrRunning(callback: Callback) {
    PointrBridge.whenPointrRunning(callback)
  }

  @ReactMethod
  fun loadSiteData(siteExternalId: String) {
    PointrBridge.loadSiteData(siteExternalId)
  }

  @ReactMethod
  fun showSite(siteExternalId: String, animationType: Int, callback: Callback) {
    // With no current activity (for example while the app is in the background), the method
    // returns without calling the bridge. The JS callback is then never invoked, so JS code
    // waiting on it gets no answer. The show methods below all follow the same rule.
    val activity = reactApplicationContext.currentActivity ?: return
    PointrBridge.showSite(siteExternalId, animationType, activity, callback)
  }

  @ReactMethod
  fun showPoiDetails(siteExternalId: String, poiExternalId: String, animationType: Int, callback: Callback) {
    val activity = reactApplicationContext.currentActivity ?: return
    PointrBridge.showPoiDetails(siteExternalId, poiExternalId, animationType, activity, callback)
  }

  @ReactMethod
  fun showBuilding(siteExternalId: String, buildingExternalId: String, animationType: Int, callback: Callback) {
    val activity = reactApplicationContext.currentActivity ?: return
    PointrBridge.showBuilding(siteExternalId, buildingExternalId, animationType, activity, callback)
  }

  @ReactMethod
  fun showLevel(
    siteExternalId: String,
    buildingExternalId: String,
    levelIndex: Int,
    animationType: Int,
    callback: Callback
  ) {
    val activity = reactApplicationContext.currentActivity ?: return
    PointrBridge.showLevel(siteExternalId, buildingExternalId, levelIndex, animationType, activity, callback)
  }

  @ReactMethod
  fun showPathfindingToPoi(
    siteExternalId: String,
    poiExternalId: String,
    mobileStaticWayfinding: Boolean,
    animationType: Int,
    callback: Callback
  ) {
    val activity = reactApplicationContext.currentActivity ?: return
    PointrBridge.showPathfindingToPoi(siteExternalId, poiExternalId, mobileStaticWayfinding, animationType, activity, callback)
  }

  @ReactMethod
  fun showPathBetweenPois(
    siteExternalId: String,
    sourcePoiExternalId: String,
    destinationPoiExternalId: String,
    animationType: Int,
    callback: Callback
  ) {
    val activity = reactApplicationContext.currentActivity ?: return
    PointrBridge.showPathBetweenPois(siteExternalId, sourcePoiExternalId, destinationPoiExternalId, animationType, activity, callback)
  }

  @ReactMethod
  fun applyWidgetOptions(options: ReadableMap) {
    // toHashMap turns the JS map, nested maps and arrays included, into Java maps and lists, which
    // JSONObject then wraps so the bridge can read the options as JSON.
    PointrBridge.applyWidgetOptions(JSONObject(options.toHashMap()))
  }

  @ReactMethod
  fun getCurrentPosition(promise: Promise) {
    // The promise is resolved with whatever currentPositionMap holds at this moment and is never
    // rejected. Whether that value can be null depends on the bridge.
    promise.resolve(PointrBridge.currentPositionMap)
  }

  @ReactMethod
  fun requestLocationPermissions() {
    // Unlike the show methods, this one calls the bridge even when currentActivity is null and
    // passes that null on.
    PointrBridge.requestLocationPermissions(reactApplicationContext.currentActivity)
  }

  @ReactMethod
  fun removeListeners() {
    PointrBridge.removeListeners()
  }
}
