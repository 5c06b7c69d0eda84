/*
 * Stand-in for the JS side of React Native and the bridge that carries calls between it and Java (the
 * JS engine and the native bridge cannot load on a desktop JVM). It does what JS would do: builds the
 * React context with the modules and view managers of the app's packages and React Native's own
 * UIManagerModule over those view managers, calls a module's @ReactMethod by name, and receives the
 * events that modules emit and the views' events that the UIManager's event dispatcher sends.
 */
package host.react;

import android.app.Activity;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.internal.ChoreographerProvider;
import com.facebook.react.modules.core.ReactChoreographer;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JsHost {

  /** What a promise that JS passed was settled with. */
  public static final class JsPromise implements Promise {
    public Object resolved;
    public String rejectCode;
    public boolean settled;

    @Override public void resolve(Object value) { resolved = value; settled = true; }
    @Override public void reject(String code, String message) { rejectCode = code; settled = true; }
    @Override public void reject(String code, Throwable throwable) { reject(code, ""); }
    @Override public void reject(String code, String message, Throwable throwable) { reject(code, message); }
    @Override public void reject(Throwable throwable) { reject("", ""); }
    @Override public void reject(Throwable throwable, WritableMap userInfo) { reject("", ""); }
    @Override public void reject(String code, WritableMap userInfo) { reject(code, ""); }
    @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { reject(code, ""); }
    @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message); }
    @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
      reject(code, message);
    }
    @Override public void reject(String message) { reject("", message); }
  }

  public final ReactApplicationContext context;
  public final List<NativeModule> modules = new ArrayList<>();
  public final List<ViewManager> viewManagers = new ArrayList<>();
  /** The events that reached JS, each as {name, payload}. */
  public final List<Object[]> events = new CopyOnWriteArrayList<>();

  public JsHost(ReactApplication application) {
    try { // React Native's choreographer lives once per process: each test's app starts it anew.
      Field choreographer = ReactChoreographer.class.getDeclaredField("sInstance");
      choreographer.setAccessible(true);
      choreographer.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    // React Native asks for each next frame while its host is resumed or events wait. Robolectric's
    // choreographer runs an asked frame at once, its clock jumping a frame, so an idling looper would
    // never be done: here the frame comes one frame interval after it is asked for, as on a display.
    ReactChoreographer.initialize(() -> {
      android.view.Choreographer display = android.view.Choreographer.getInstance();
      return new ChoreographerProvider.Choreographer() {
        @Override public void postFrameCallback(android.view.Choreographer.FrameCallback callback) {
          display.postFrameCallbackDelayed(callback, 16);
        }
        @Override public void removeFrameCallback(android.view.Choreographer.FrameCallback callback) {
          display.removeFrameCallback(callback);
        }
      };
    });
    context = new ReactApplicationContext((android.content.Context) application);
    ReactQueueConfigurationImpl queues = ReactQueueConfigurationImpl.create(
        ReactQueueConfigurationSpec.createDefault(), e -> { throw new RuntimeException(e); });
    context.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {CatalystInstance.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getReactQueueConfiguration": return queues;
            case "getJSModule": return jsModule((Class<?>) args[0]);
            case "getNativeModules": return modules;
            case "getNativeModule":
              return modules.stream().filter(((Class<?>) args[0])::isInstance).findFirst().orElse(null);
            case "isDestroyed": case "hasRunJSBundle": case "hasNativeModule": return false;
            default: return null;
          }
        }));
    for (ReactPackage reactPackage
        : application.getReactNativeHost().getReactInstanceManager().getPackages()) {
      if (reactPackage.getClass().getName().startsWith("com.facebook.react")) {
        continue; // React Native's own core packages need the native bridge.
      }
      if (reactPackage instanceof BaseReactPackage) {
        BaseReactPackage lazy = (BaseReactPackage) reactPackage;
        for (String name : lazy.getReactModuleInfoProvider().getReactModuleInfos().keySet()) {
          modules.add(lazy.getModule(name, context));
        }
      } else {
        modules.addAll(reactPackage.createNativeModules(context));
      }
      viewManagers.addAll(reactPackage.createViewManagers(context));
    }
    modules.add(new UIManagerModule(context, viewManagers, -1));
  }

  private Object jsModule(Class<?> type) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      if (method.getName().equals("emit")) {
        events.add(args);
      } else if (method.getName().equals("receiveEvent")) { // RCTEventEmitter: (view tag, name, payload)
        events.add(new Object[] {args[1], args[2]});
      }
      return null;
    });
  }

  /** The activity that JS runs in, as React Native's activity delegate reports it. */
  public void resume(Activity activity) {
    context.onHostResume(activity);
  }

  /** Calls a module's method as JS does; a trailing Promise parameter gets a JsPromise. */
  public JsPromise call(String moduleName, String methodName, Object... args) throws Exception {
    for (NativeModule module : modules) {
      if (!module.getName().equals(moduleName)) continue;
      for (Method method : module.getClass().getMethods()) {
        if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) continue;
        Class<?>[] types = method.getParameterTypes();
        JsPromise promise = null;
        Object[] full = args;
        if (types.length == args.length + 1 && types[args.length] == Promise.class) {
          promise = new JsPromise();
          full = Arrays.copyOf(args, args.length + 1);
          full[args.length] = promise;
        }
        method.invoke(module, full);
        return promise;
      }
    }
    throw new NoSuchMethodException(moduleName + "." + methodName);
  }
}
