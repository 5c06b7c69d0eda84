// Stand-in for the native side of ApiResponse in libmultiplatform: the HTTP answers the Java
// NetworkService hands back to the core (NativeCore).
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.connectivity.ApiResponse", isInAndroidSdk = false)
public class ShadowApiResponse {

    @Implementation
    protected CppSharedPtr createSuccess0(String body, int statusCode) {
        return NativeCore.handle(new NativeCore.Response(true, body, statusCode));
    }

    @Implementation
    protected CppSharedPtr createFailure0(String error, String debugError, int statusCode) {
        return NativeCore.handle(new NativeCore.Response(false, error, statusCode));
    }
}
