// Stand-in for the native side of GeoMultiLineString in libmultiplatform: lines
// (ShadowGeometry.Shape of type MultiLineString with LineString parts).
package host.pointr;

import com.brabevel.core.geometry.GeoLineString;
import com.brabevel.core.geometry.GeoMultiLineString;
import com.brabevel.core.geometry.GeometryType;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.geometry.GeoMultiLineString", isInAndroidSdk = false)
public class ShadowGeoMultiLineString extends ShadowGeometry {

    @Implementation
    protected static GeoMultiLineString createMultiLineString0() {
        return new GeoMultiLineString(NativeCore.handle(new Shape(GeometryType.MultiLineString)));
    }

    @Implementation
    protected List<GeoLineString> getLineStrings0(CppSharedPtr cppSharedPtr) {
        List<GeoLineString> lines = new ArrayList<>();
        for (Shape part : shape(cppSharedPtr).parts) lines.add((GeoLineString) wrap(part));
        return lines;
    }
}
