package com.mitatix.awsevents;

import android.media.AudioManager;
import android.view.KeyEvent;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

  /**
   * Whether JS reports a video playing, set through VideoStateModule.
   */
  static volatile boolean videoPlaying;

  public static void setVideoPlaying(boolean isPlaying) {
    videoPlaying = isPlaying;
  }

  @Override
  protected String getMainComponentName() {
    return "awsevents";
  }

  /**
   * While JS suppresses the system volume UI, the volume keys change the music stream without it and
   * the new level goes to JS.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
    if (RNSystemVolumeModule.isSuppressing() && (up || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
      AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
      am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
          up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
      RNSystemVolumeModule.emitAfterKeyAdjust(this);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
