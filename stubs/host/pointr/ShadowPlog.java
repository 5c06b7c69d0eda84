// Stand-in for the native logger of libmultiplatform that Plog writes through: each line goes to
// the Android log (logcat) under the tag "Pointr".
package host.pointr;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.nativecore.wrappers.Plog", isInAndroidSdk = false)
public class ShadowPlog {

    /** Plog's levels VERBOSE (0) to ERROR (4) as Android log priorities. */
    private static final int[] PRIORITIES = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};

    @Implementation
    protected void LOG(String functionString, int lineNumber, String message, int logLevelRaw) {
        int priority = PRIORITIES[Math.max(0, Math.min(PRIORITIES.length - 1, logLevelRaw))];
        Log.println(priority, "Pointr", functionString + ":" + lineNumber + " " + message);
    }
}
