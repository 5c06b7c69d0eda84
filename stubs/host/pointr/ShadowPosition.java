// Stand-in for the native side of Position in libmultiplatform: a latitude/longitude with its
// site, building and level (NativeCore.Feature of kind "position").
package host.pointr;

import com.brabevel.core.geometry.GeoPoint;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.positioning.model.Position", isInAndroidSdk = false)
public class ShadowPosition extends ShadowPositionAware {

    @Implementation
    protected static CppSharedPtr createLocation0(double lat, double lon, CppSharedPtr site, CppSharedPtr building, CppSharedPtr level) {
        return NativeCore.handle(NativeCore.Feature.position(lat, lon, feature(site), feature(building), feature(level)));
    }

    @Implementation
    protected static CppSharedPtr createLocationFromLatLon0(double lat, double lon) {
        return NativeCore.handle(NativeCore.Feature.position(lat, lon, null, null, null));
    }

    @Implementation
    public GeoPoint getGeoPoint0(CppSharedPtr cppSharedPtr) {
        return new GeoPoint(ShadowGeoPoint.createGeoPoint0(feature(cppSharedPtr).lat, feature(cppSharedPtr).lon));
    }

    @Implementation
    public double getLat0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).lat;
    }

    @Implementation
    public double getLon0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).lon;
    }

    @Implementation
    public CppSharedPtr getSite0(CppSharedPtr cppSharedPtr) {
        NativeCore.Feature site = feature(cppSharedPtr).site;
        return site == null ? null : NativeCore.handle(site);
    }

    @Implementation
    public String getSiteIdentifier0(CppSharedPtr cppSharedPtr) {
        NativeCore.Feature site = feature(cppSharedPtr).site;
        return site == null ? "" : site.fid;
    }

    @Implementation
    public CppSharedPtr getBuilding0(CppSharedPtr cppSharedPtr) {
        NativeCore.Feature building = feature(cppSharedPtr).building;
        return building == null ? null : NativeCore.handle(building);
    }

    @Implementation
    public String getBuildingIdentifier0(CppSharedPtr cppSharedPtr) {
        NativeCore.Feature building = feature(cppSharedPtr).building;
        return building == null ? "" : building.fid;
    }

    @Implementation
    public CppSharedPtr getLevel0(CppSharedPtr cppSharedPtr) {
        NativeCore.Feature level = feature(cppSharedPtr).level;
        return level == null ? null : NativeCore.handle(level);
    }

    @Implementation
    public int getLevelIndex0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).levelIndex();
    }

    @Implementation
    protected boolean isValid0(CppSharedPtr cppSharedPtr) {
        NativeCore.Feature f = feature(cppSharedPtr);
        return !Double.isNaN(f.lat) && !Double.isNaN(f.lon);
    }
}
