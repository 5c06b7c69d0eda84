/*
 * Exposes setVideoPlayingState to JavaScript, which passes the playing flag straight to
 * MainActivity's static setVideoPlaying.
 */
package com.mitatix.awsevents;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class VideoStateModule extends ReactContextBaseJavaModule {

  public VideoStateModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "VideoStateModule";
  }

  @ReactMethod
  public void setVideoPlayingState(boolean isPlaying) {
    MainActivity.setVideoPlaying(isPlaying);
  }
}
