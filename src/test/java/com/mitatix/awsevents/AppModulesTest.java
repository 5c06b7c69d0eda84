/*
 * Tests MainApplication's native modules through JsHost, which calls a module method by name the
 * way JavaScript does and keeps each resolved value, rejection code and emitted event. setUp puts
 * the music stream at 7 before every test, so volumes are read as fractions of the maximum 15. The
 * tests cover volume reads and change events, volume keys in MainActivity and brightness on the
 * current activity's window. They also cover a video flag and the text input view manager's
 * settings and focus and typing events.
 */
package com.mitatix.awsevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.textinput.ReactEditText;

import host.react.JsHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The app's modules as MainApplication registers them, called the way JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {

  private MainApplication application;
  /**
   * Holds each emitted event as an array of name then payload, in emission order.
   */
  private JsHost js;
  private AudioManager audio;

  @Before
  public void setUp() {
    application = (MainApplication) RuntimeEnvironment.getApplication();
    js = new JsHost(application);
    audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
    // Flag 0 sets the level without showing any system volume UI.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
  }

  private double lastVolumeEvent() {
    // Reads the newest event, asserting that it is a volume change before returning its volume.
    Object[] event = js.events.get(js.events.size() - 1);
    assertEquals("systemVolumeDidChange", event[0]);
    return ((ReadableMap) event[1]).getDouble("volume");
  }

  private void systemChangesVolume(int level) {
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
    // The volume setting's URI is notified as the system would, and idling the looper delivers the
    // change to observers.
    application.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void systemVolumeIsReadAndStreamedWhileEnabled() throws Exception {
    assertEquals(15, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    JsHost.JsPromise volume = js.call("RNSystemVolume", "getVolume");
    // A level of 7 out of 15 resolves as about 0.467.
    assertEquals(7 / 15.0, ((ReadableMap) volume.resolved).getDouble("volume"), 1e-9);

    js.call("RNSystemVolume", "enable", true);
    shadowOf(Looper.getMainLooper()).idle();
    // Enabling emits the current volume at once, before any change.
    assertEquals(1, js.events.size());
    assertEquals(7 / 15.0, lastVolumeEvent(), 1e-9);

    systemChangesVolume(10);
    assertEquals(2, js.events.size());
    assertEquals(10 / 15.0, lastVolumeEvent(), 1e-9);

    js.call("RNSystemVolume", "enable", false);
    systemChangesVolume(3);
    // After disabling, the change to 3 adds no event, so the count stays at 2.
    assertEquals(2, js.events.size());
  }

  @Test
  public void volumeKeysInMainActivityAdjustSilentlyOnlyWhileSuppressing() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    js.call("RNSystemVolume", "enable", true);
    shadowOf(Looper.getMainLooper()).idle();

    // Returning true means the activity consumed the key; the volume rises one step from 7 to 8
    // and is reported as 8/15.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertEquals(8 / 15.0, lastVolumeEvent(), 1e-9);

    js.call("RNSystemVolume", "enable", false);
    int events = js.events.size();
    activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
    shadowOf(Looper.getMainLooper()).idle();
    // With events disabled, a volume-down key adds no event.
    assertEquals(events, js.events.size());
  }

  @Test
  public void brightnessSetsAndReadsTheCurrentActivityWindow() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Resuming the activity in JsHost makes it the current activity the brightness module works
    // on.
    js.resume(activity);

    js.call("RNDeviceBrightness", "setBrightnessLevel", 0.3f);
    assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
    // getBrightnessLevel reads back the window attribute just set.
    assertEquals(0.3f, (Float) js.call("RNDeviceBrightness", "getBrightnessLevel").resolved, 1e-6);
  }

  @Test
  public void brightnessWithoutActivityRejects() throws Exception {
    // With no activity resumed, the following get rejects with E_NO_ACTIVITY.
    js.call("RNDeviceBrightness", "setBrightnessLevel", 0.5f);
    assertEquals("E_NO_ACTIVITY", js.call("RNDeviceBrightness", "getBrightnessLevel").rejectCode);
  }

  @Test
  public void videoPlayingStateReachesMainActivity() throws Exception {
    js.call("VideoStateModule", "setVideoPlayingState", true);
    // The flag is static on MainActivity, so it is read without an activity instance.
    assertTrue(MainActivity.videoPlaying);
    js.call("VideoStateModule", "setVideoPlayingState", false);
    assertFalse(MainActivity.videoPlaying);
  }

  @Test
  public void textInputIsSingleLineWithDoneKeyAndTellsJsOfFocusAndTyping() throws Exception {
    ViewManager manager = js.viewManagers.stream()
        .filter(m -> m.getName().equals("AndroidTextInput")).findFirst().get();
    ReactEditText input = (ReactEditText) manager.createView(
        1, new ThemedReactContext(js.context, application), null, null, null);
    // The multi-line flag is masked out, so 0 means a single-line input.
    assertEquals(0, input.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    assertEquals("done", input.getReturnKeyType());

    assertTrue(input.requestFocus(View.FOCUS_FORWARD));
    // Text is committed through an input connection as a keyboard would, after the focus request.
    input.onCreateInputConnection(new EditorInfo()).commitText("Hall B", 1);
    // The next frame sends the events to the JS thread.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    // A no-op queued on the JS thread and awaited for up to 5 s returns only after the tasks
    // queued before it have run.
    js.context.getJSMessageQueueThread().callOnQueue(() -> null).get(5, TimeUnit.SECONDS);
    // Focus arrives first, then the change carrying the typed text.
    assertEquals("topFocus", js.events.get(0)[0]);
    assertEquals(1, ((ReadableMap) js.events.get(0)[1]).getInt("target"));
    assertEquals("topChange", js.events.get(1)[0]);
    assertEquals("Hall B", ((ReadableMap) js.events.get(1)[1]).getString("text"));
  }
}
