/*
 * Tells React Native which native modules the app adds. createNativeModules builds a new instance
 * of each module around the given context on each call. createViewManagers adds no views.
 */
package com.mitatix.awsevents;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.mitatix.awsevents.devicebrightness.RNDeviceBrightnessModule;

import tech.jalmerel.reactnative.PointrModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules: system volume, screen brightness, the video-playing flag and the
 * indoor maps.
 */
public class AwsEventsPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.asList(
        new RNSystemVolumeModule(reactContext),
        new RNDeviceBrightnessModule(reactContext),
        new VideoStateModule(reactContext),
        new PointrModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // No native view types are exposed, so an empty list is returned.
    return Collections.emptyList();
  }
}
