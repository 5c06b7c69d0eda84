// Stand-in for the native side of PositioningTypes in libmultiplatform: the core's sentinels for
// a missing number.
package host.pointr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.positioning.model.PositioningTypes", isInAndroidSdk = false)
public class ShadowPositioningTypes {

    static final double INVALID_FLOAT = -999.0;
    static final int INVALID_INTEGER = -999;

    @Implementation
    protected static double getInvalidFloat() {
        return INVALID_FLOAT;
    }

    @Implementation
    protected static int getInvalidInteger() {
        return INVALID_INTEGER;
    }
}
