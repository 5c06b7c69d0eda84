/*
 * Stand-in for the Cast device's media player, reached through a session's RemoteMediaClient: a
 * load makes the device fetch the media's URL (it reaches http(s) URLs only) and refuse it unless
 * it is served; the device keeps the media it loaded and plays it from the load's position, and
 * reports its player state and position from the commands it was given (load, play, pause), its
 * position advancing with the clock while it plays.
 */
package host.cast;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RemoteMediaClient.class, isInAndroidSdk = false)
public class ShadowRemoteMediaClient {
  private MediaInfo mediaInfo;
  private int playerState = MediaStatus.PLAYER_STATE_IDLE;
  private long positionMs;
  private long positionAt;

  @Implementation
  protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaLoadRequestData request) {
    MediaInfo info = request.getMediaInfo();
    String url = info.getContentUrl() != null ? info.getContentUrl() : info.getContentId();
    String refusal = fetch(url);
    if (refusal != null) {
      playerState = MediaStatus.PLAYER_STATE_IDLE;
      return result(new Status(RemoteMediaClient.STATUS_FAILED, refusal));
    }
    mediaInfo = info;
    positionMs = Math.max(0, request.getCurrentTime());
    positionAt = SystemClock.uptimeMillis();
    playerState = Boolean.FALSE.equals(request.getAutoplay()) ? MediaStatus.PLAYER_STATE_PAUSED : MediaStatus.PLAYER_STATE_PLAYING;
    return result(Status.RESULT_SUCCESS);
  }

  @Implementation
  protected PendingResult<RemoteMediaClient.MediaChannelResult> play() {
    return command(MediaStatus.PLAYER_STATE_PLAYING);
  }

  @Implementation
  protected PendingResult<RemoteMediaClient.MediaChannelResult> pause() {
    return command(MediaStatus.PLAYER_STATE_PAUSED);
  }

  @Implementation
  protected long getApproximateStreamPosition() {
    return isPlaying() ? positionMs + SystemClock.uptimeMillis() - positionAt : positionMs;
  }

  @Implementation
  protected MediaInfo getMediaInfo() {
    return mediaInfo;
  }

  @Implementation
  protected boolean isPlaying() {
    return playerState == MediaStatus.PLAYER_STATE_PLAYING;
  }

  private PendingResult<RemoteMediaClient.MediaChannelResult> command(int newState) {
    if (mediaInfo == null) return result(new Status(RemoteMediaClient.STATUS_FAILED, "No media loaded"));
    positionMs = getApproximateStreamPosition();
    positionAt = SystemClock.uptimeMillis();
    playerState = newState;
    return result(Status.RESULT_SUCCESS);
  }

  /** Fetches the media as the device does; returns why it cannot be played, or null. */
  private static String fetch(String url) {
    if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return "The device cannot reach " + url;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      int code = connection.getResponseCode();
      if (code != 200) return "HTTP " + code + " for " + url;
      try (InputStream media = connection.getInputStream()) {
        media.readAllBytes();
      }
      return null;
    } catch (IOException e) {
      return e.toString();
    }
  }

  private static PendingResult<RemoteMediaClient.MediaChannelResult> result(Status status) {
    return PendingResults.immediatePendingResult(new RemoteMediaClient.MediaChannelResult() {
      @Override public Status getStatus() { return status; }
      @Override public MediaError getMediaError() { return null; }
      @Override public JSONObject getCustomData() { return null; }
    });
  }
}
