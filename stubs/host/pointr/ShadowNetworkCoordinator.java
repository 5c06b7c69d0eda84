// Stand-in for the native side of NetworkCoordinator in libmultiplatform: hands the Java network
// service to the core (NativeCore).
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.connectivity.NetworkCoordinator", isInAndroidSdk = false)
public class ShadowNetworkCoordinator {

    @Implementation
    protected void setNetworkService0(CppSharedPtr cppNetworkCoordinator, CppSharedPtr cppNetworkService) {
        NativeCore core = NativeCore.target(cppNetworkCoordinator);
        core.network = NativeCore.target(cppNetworkService);
    }
}
