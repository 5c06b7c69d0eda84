/*
 * The app's start under Robolectric, the Android host here: Robolectric creates MainApplication from
 * the manifest, MainActivity is started as far as the host allows (its JS engine cannot load), and
 * the modules and view managers that the app registers are printed.
 * Run: mvn -q -pl app -am test-compile exec:exec
 */
package host;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.mitatix.awsevents.MainActivity;
import com.mitatix.awsevents.MainApplication;

import host.react.JsHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

  public static void main(String[] args) {
    Result result = new JUnitCore().run(AppStart.class);
    result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() {
    MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
    System.out.println("Application: " + application.getClass().getName());
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    System.out.println("Activity: " + activity.get().getClass().getName() + ", resumed: "
        + activity.get().getLifecycle().getCurrentState());
    JsHost js = new JsHost(application);
    for (NativeModule module : js.modules) {
      System.out.println("Native module: " + module.getName() + " (" + module.getClass().getName() + ")");
    }
    for (ViewManager manager : js.viewManagers) {
      System.out.println("View manager: " + manager.getName() + " (" + manager.getClass().getName() + ")");
    }
  }
}
