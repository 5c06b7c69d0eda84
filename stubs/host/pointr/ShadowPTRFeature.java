// Stand-in for the native side of PTRFeature in libmultiplatform: identifiers, name, type and
// geometry of a core feature (NativeCore.Feature).
package host.pointr;

import com.brabevel.core.geometry.Geometry;
import com.brabevel.core.geometry.GeometryType;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.brabevel.core.geojson.PTRFeature", isInAndroidSdk = false)
public class ShadowPTRFeature extends ShadowPositionAware {

    /** A feature made in Java: its geometry and the position it stands at. */
    @Implementation
    protected static CppSharedPtr createFeature0(String fid, String eid, String typeCode, CppSharedPtr geometryPtr,
            CppSharedPtr positionAwarePtr, Map<String, Object> attributes) {
        NativeCore.Feature at = feature(positionAwarePtr);
        NativeCore.Feature f = NativeCore.Feature.position(at.lat, at.lon, at.site, at.building, at.level);
        f.fid = fid;
        f.eid = eid;
        f.typeCode = typeCode;
        f.name = text((String) attributes.get("name"));
        f.properties.putAll(attributes);
        f.shape = ShadowGeometry.shape(geometryPtr);
        return NativeCore.handle(f);
    }

    /** Its own geometry, its outline (a site's, building's or geofence's polygon), else a point where it stands. */
    @Implementation
    protected Geometry getGeometry0(CppSharedPtr thisPtr) {
        NativeCore.Feature f = feature(thisPtr);
        if (f.shape != null) return ShadowGeometry.wrap(f.shape);
        if (f.polygon == null) return ShadowGeometry.wrap(ShadowGeometry.Shape.point(f.lat, f.lon));
        ShadowGeometry.Shape polygon = new ShadowGeometry.Shape(GeometryType.Polygon);
        for (double[] p : f.polygon) polygon.points.add(p.clone());
        return ShadowGeometry.wrap(polygon);
    }

    @Implementation
    protected String getFid0(CppSharedPtr thisPtr) {
        return feature(thisPtr).fid;
    }

    @Implementation
    protected String getEid0(CppSharedPtr thisPtr) {
        return feature(thisPtr).eid;
    }

    @Implementation
    protected String getTypeCode0(CppSharedPtr thisPtr) {
        return feature(thisPtr).typeCode;
    }

    @Implementation
    protected String getName0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).name;
    }

    @Implementation
    protected Object getProperty0(CppSharedPtr cppSharedPtr, String key) {
        return feature(cppSharedPtr).properties.get(key);
    }

    @Implementation
    protected HashMap<String, Object> getProperties0(CppSharedPtr cppSharedPtr) {
        return new HashMap<>(feature(cppSharedPtr).properties);
    }

    @Implementation
    protected Map<String, Object> getExtraData0(CppSharedPtr cppSharedPtr) {
        return new HashMap<>();
    }

    @Implementation
    protected String toString0(CppSharedPtr cppPoi) {
        return String.valueOf(feature(cppPoi));
    }
}
