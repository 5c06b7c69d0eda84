// Stand-in for the native side of NetworkService in libmultiplatform: the handle through which the
// core (NativeCore) sends its HTTP requests to the Java service.
package host.pointr;

import com.brabevel.core.connectivity.NetworkService;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.brabevel.core.connectivity.NetworkService", isInAndroidSdk = false)
public class ShadowNetworkService {

    @RealObject
    private NetworkService realService;

    @Implementation
    protected CppSharedPtr create0() {
        return NativeCore.handle(realService);
    }
}
