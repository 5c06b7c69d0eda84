// Stand-in for the native side of GeoPoint in libmultiplatform: a point (ShadowGeometry.Shape) and
// its great-circle distance to another.
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.geometry.GeoPoint", isInAndroidSdk = false)
public class ShadowGeoPoint extends ShadowGeometry {

    @Implementation
    protected static CppSharedPtr createGeoPoint0(double lat, double lon) {
        return NativeCore.handle(Shape.point(lat, lon));
    }

    @Implementation
    protected double getLat0(CppSharedPtr thisCppSharedPtr) {
        return shape(thisCppSharedPtr).points.get(0)[0];
    }

    @Implementation
    protected double getLon0(CppSharedPtr thisCppSharedPtr) {
        return shape(thisCppSharedPtr).points.get(0)[1];
    }

    @Implementation
    protected double distanceTo0(CppSharedPtr pointCppSharedPtr, CppSharedPtr thisCppSharedPtr) {
        return distance(shape(pointCppSharedPtr).points.get(0), shape(thisCppSharedPtr).points.get(0));
    }
}
