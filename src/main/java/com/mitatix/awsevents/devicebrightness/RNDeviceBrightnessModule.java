/*
 * Lets JavaScript set and read the screen brightness of the current activity's window only, not
 * the system-wide setting.
 */
package com.mitatix.awsevents.devicebrightness;

import android.app.Activity;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNDeviceBrightnessModule extends ReactContextBaseJavaModule {

  public RNDeviceBrightnessModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNDeviceBrightness";
  }

  @ReactMethod
  public void setBrightnessLevel(float brightness) {
    final Activity activity = getCurrentActivity();

    // With no activity, the call does nothing and reports nothing, unlike the getter, which
    // rejects.
    if (activity == null) {
      return;
    }

    // Window attributes are changed on the UI thread. The brightness value is captured and applied
    // when the runnable runs, not at call time.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
        layout.screenBrightness = brightness;
        activity.getWindow().setAttributes(layout);
      }
    });
  }

  @ReactMethod
  public void getBrightnessLevel(Promise promise) {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity");
      return;
    }
    WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
    // This is the window's override value. It stays at the platform's negative "no override" value
    // until a level has been set, so a negative number can be returned.
    float brightness = layout.screenBrightness;
    promise.resolve(brightness);
  }
}
