// Stand-in for the native side of MockDataHelper in libmultiplatform: the core takes its sites from
// the site.json of the extracted mock data (NativeCore.mockData) instead of the cloud.
package host.pointr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(className = "com.brabevel.core.util.MockDataHelper", isInAndroidSdk = false)
public class ShadowMockDataHelper {

    @Implementation
    protected static void useMockData0(String directoryPath) {
        NativeCore.mockData = new File(directoryPath, "site.json");
    }
}
