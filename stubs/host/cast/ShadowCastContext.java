/*
 * Stand-in for the Cast framework's link to Google Play services and the Cast device: the
 * application's CastContext and its SessionManager, which here hold one Cast device and no Play
 * services module. A session starts when the app asks the session manager to (startSession, as the
 * route chooser does when the user picks the device) and ends when it is asked to
 * (endCurrentSession); the listeners hear starting/started and ending/ended in turn, on the main
 * thread, and an ended session lets go of its route (the media router goes back to its default
 * route). Each session's RemoteMediaClient is the device's media player (ShadowRemoteMediaClient).
 * The device is offered to the app's media router as one route in the default media receiver's Cast
 * category, the category of the merged selector; selecting that route starts a session.
 */
package host.cast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = CastContext.class, isInAndroidSdk = false)
public class ShadowCastContext {
  private static CastContext instance;
  private static Context application;
  private static final String CATEGORY = CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID);
  private final SessionManager sessionManager = Shadow.newInstanceOf(SessionManager.class);
  private MediaRouteProvider device;

  /** One cast context for the application (a new one for each test's application). */
  @Implementation
  protected static CastContext getSharedInstance(Context context) {
    if (instance == null || application != context.getApplicationContext()) {
      instance = Shadow.newInstanceOf(CastContext.class);
      application = context.getApplicationContext();
    }
    return instance;
  }

  @Implementation
  protected SessionManager getSessionManager() {
    return sessionManager;
  }

  /** The selector for the Cast device, which is offered to the media router as its one route. */
  @Implementation
  protected MediaRouteSelector getMergedSelector() {
    if (device == null) {
      device = new MediaRouteProvider(application) {
        @Override
        public RouteController onCreateRouteController(String routeId) {
          return new RouteController() {
            @Override
            public void onSelect() {
              sessionManager.startSession(new Intent());
            }
          };
        }
      };
      IntentFilter cast = new IntentFilter();
      cast.addCategory(CATEGORY);
      device.setDescriptor(new MediaRouteProviderDescriptor.Builder()
          .addRoute(new MediaRouteDescriptor.Builder("cast-device", "Cast device").addControlFilter(cast).build()).build());
      MediaRouter.getInstance(application).addProvider(device);
    }
    return new MediaRouteSelector.Builder().addControlCategory(CATEGORY).build();
  }

  /** The sessions with the one Cast device. */
  @Implements(value = SessionManager.class, isInAndroidSdk = false)
  public static class ShadowSessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private CastSession current;
    private int sessions;

    @Implementation
    @SuppressWarnings("unchecked")
    protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
      listeners.add((SessionManagerListener<CastSession>) listener);
    }

    @Implementation
    protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
      listeners.remove(listener);
    }

    @Implementation
    protected CastSession getCurrentCastSession() {
      return current;
    }

    @Implementation
    protected void startSession(Intent intent) {
      if (current != null) return;
      CastSession session = newSession(Shadow.newInstanceOf(RemoteMediaClient.class));
      String id = "session-" + ++sessions;
      for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarting(session);
      main.post(() -> {
        current = session;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarted(session, id);
      });
    }

    /**
     * A session with the device's media player. CastSession's constructor reaches Play services'
     * Cast module and its code cannot be instrumented, so the session is made without it, holding
     * the media client that its getRemoteMediaClient() returns.
     */
    private static CastSession newSession(RemoteMediaClient client) {
      try {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        CastSession session = (CastSession) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, CastSession.class);
        for (Field field : CastSession.class.getDeclaredFields()) {
          if (field.getType() == RemoteMediaClient.class) {
            field.setAccessible(true);
            field.set(session, client);
          }
        }
        return session;
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }

    @Implementation
    protected void endCurrentSession(boolean stopCasting) {
      CastSession session = current;
      if (session == null) return;
      for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionEnding(session);
      main.post(() -> {
        current = null;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionEnded(session, 0);
        MediaRouter.getInstance(application).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
      });
    }
  }
}
