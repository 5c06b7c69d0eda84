/*
 * Lets JavaScript read the music-stream volume as a fraction from 0 to 1 and receive
 * "systemVolumeDidChange" events. enable(true) registers a ContentObserver on system settings and
 * emits the current level. Each later settings change calls emitCurrent, which reads the volume
 * and posts the event on the main thread. The React context is kept in a static weak reference
 * guarded by LOCK, so the static emitAfterKeyAdjust can emit without a module instance. invalidate
 * removes the observer and clears that reference.
 */
package com.mitatix.awsevents;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.ref.WeakReference;

public class RNSystemVolumeModule extends ReactContextBaseJavaModule {
  /**
   * Shared by all instances. Each constructor overwrites it, so events go to the most recently
   * created module's context. Being weak, it lets the context be collected.
   */
  private static WeakReference<ReactApplicationContext> sCtxRef = new WeakReference<>(null);
  private static final Object LOCK = new Object();
  private ContentObserver observer;
  /**
   * Static, so the flag set by enable on one instance is what isSuppressing reports to any caller.
   */
  private static boolean sSuppress = false;

  public RNSystemVolumeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    synchronized (LOCK) {
      sCtxRef = new WeakReference<>(reactContext);
    }
  }

  static void notifyVolumeChanged(RNSystemVolumeModule module) {
    module.emitCurrent();
  }

  /**
   * Reads the current music-stream volume and emits it directly to JS.
   */
  public static void emitAfterKeyAdjust(Context ctx) {
    // The audio service comes from the caller's ctx, but the event is sent through the stored
    // React context. Nothing is emitted once that context is gone or has no active instance.
    ReactApplicationContext rctx = getSafeContext();
    if (rctx == null || !rctx.hasActiveReactInstance()) return;
    try {
      AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
      if (am == null) return;
      int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
      // The level is the volume divided by the maximum. For example, 7 of 15 gives about 0.467. A
      // maximum of 0 gives 0.0 instead of dividing by zero.
      double normalized = max == 0 ? 0.0 : (double) vol / max;
      WritableMap payload = Arguments.createMap();
      payload.putDouble("volume", normalized);
      // Emission is posted to the main looper. The context is looked up again inside the task
      // because invalidate may clear it before the task runs.
      new Handler(Looper.getMainLooper()).post(() -> {
        ReactApplicationContext c = getSafeContext();
        if (c != null && c.hasActiveReactInstance()) {
          c.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("systemVolumeDidChange", payload);
        }
      });
    } catch (Exception e) {
      SentryLogcatAdapter.e("RNSystemVolumeModule", "Failed to emit after key adjust", e);
    }
  }

  private void emitCurrent() {
    ReactApplicationContext rctx = getSafeContext();
    if (rctx == null || !rctx.hasActiveReactInstance()) return;
    try {
      AudioManager am = (AudioManager) rctx.getSystemService(Context.AUDIO_SERVICE);
      if (am == null) return;
      int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
      double normalized = max == 0 ? 0.0 : (double) vol / max;
      WritableMap payload = Arguments.createMap();
      payload.putDouble("volume", normalized);
      new Handler(Looper.getMainLooper()).post(() -> {
        ReactApplicationContext c = getSafeContext();
        if (c != null && c.hasActiveReactInstance()) {
          c.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("systemVolumeDidChange", payload);
        }
      });
    } catch (Exception e) {
      SentryLogcatAdapter.e("RNSystemVolumeModule", "Failed to emit volume change", e);
    }
  }

  /**
   * All reads of sCtxRef go through LOCK, so they are ordered with the writes in the constructor
   * and invalidate. The result is null once the context has been collected or cleared.
   */
  private static ReactApplicationContext getSafeContext() {
    synchronized (LOCK) {
      return sCtxRef != null ? sCtxRef.get() : null;
    }
  }

  public static boolean isSuppressing() {
    return sSuppress;
  }

  @Override
  public String getName() {
    return "RNSystemVolume";
  }

  @ReactMethod
  public void enable(boolean shouldSuppress) {
    // Passing true starts observing and emits at once, so JS gets a starting value. Passing false
    // only stops observing and does not emit.
    sSuppress = shouldSuppress;
    if (shouldSuppress) {
      startObserver();
      emitCurrent();
    } else {
      stopObserver();
    }
  }

  @ReactMethod
  public void getVolume(Promise promise) {
    try {
      AudioManager am = (AudioManager)
          getReactApplicationContext().getSystemService(Context.AUDIO_SERVICE);
      // A missing audio service resolves to volume 0 instead of rejecting. Only exceptions lead to
      // the VOLUME_ERROR rejection.
      if (am == null) {
        WritableMap zero = Arguments.createMap();
        zero.putDouble("volume", 0);
        promise.resolve(zero);
        return;
      }
      int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
      double normalized = max == 0 ? 0.0 : (double) vol / max;
      WritableMap result = Arguments.createMap();
      result.putDouble("volume", normalized);
      promise.resolve(result);
    } catch (Exception e) {
      promise.reject("VOLUME_ERROR", "Failed to get volume", e);
    }
  }

  @Override
  public void invalidate() {
    super.invalidate();
    stopObserver();
    sSuppress = false;
    synchronized (LOCK) {
      // The reference is cleared only if it still points to this module's context. A newer
      // module's context stored by its constructor is left in place.
      if (sCtxRef != null && sCtxRef.get() == getReactApplicationContext()) {
        sCtxRef = new WeakReference<>(null);
      }
    }
  }

  private void startObserver() {
    // Returns early if an observer is already set, so repeated enable(true) calls do not register
    // a second observer.
    if (observer != null) return;
    observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
      @Override
      public void onChange(boolean selfChange, Uri uri) {
        // With descendants included, any change under Settings.System triggers this, not only
        // volume changes. The event carries whatever the current volume is, even if it did not
        // change.
        notifyVolumeChanged(RNSystemVolumeModule.this);
      }

      @Override
      public void onChange(boolean selfChange) {
        notifyVolumeChanged(RNSystemVolumeModule.this);
      }
    };
    try {
      getReactApplicationContext().getContentResolver()
          .registerContentObserver(Settings.System.CONTENT_URI, true, observer);
    } catch (Exception e) {
      SentryLogcatAdapter.e("RNSystemVolumeModule", "Failed to register ContentObserver", e);
    }
  }

  private void stopObserver() {
    if (observer != null) {
      try {
        getReactApplicationContext().getContentResolver().unregisterContentObserver(observer);
      } catch (Exception e) {
        SentryLogcatAdapter.e("RNSystemVolumeModule", "Failed to unregister ContentObserver", e);
      }
      // Reset even when unregistering fails, so a later startObserver builds and registers a fresh
      // observer.
      observer = null;
    }
  }
}
