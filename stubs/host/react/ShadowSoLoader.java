/*
 * Stand-in for SoLoader's native library loading: React Native's .so files (the JS engine, the
 * bridge) cannot load on a desktop JVM, so init and loadLibrary load nothing.
 */
package host.react;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {

  @Implementation
  protected static void init(Context context, boolean nativeExopackage) {}

  @Implementation
  protected static boolean loadLibrary(String shortName) {
    return true;
  }
}
