// Stand-in for the native side of CalculatedPosition in libmultiplatform: a position with its
// type, accuracy, heading and time (NativeCore.Feature of kind "position").
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.positioning.model.CalculatedPosition", isInAndroidSdk = false)
public class ShadowCalculatedPosition extends ShadowPosition {

    @Implementation
    protected static CppSharedPtr createCalculatedPosition0(double lat, double lon, CppSharedPtr site, CppSharedPtr building, CppSharedPtr level,
            int positionType, double accuracy, double heading, double headingAccuracy, int headingAccuracyClass, long timestamp) {
        NativeCore.Feature p = NativeCore.Feature.position(lat, lon, feature(site), feature(building), feature(level));
        p.positionType = positionType;
        p.accuracy = accuracy;
        p.heading = heading;
        p.headingAccuracy = headingAccuracy;
        p.headingAccuracyClass = headingAccuracyClass;
        p.timestamp = timestamp;
        return NativeCore.handle(p);
    }

    @Implementation
    public int getType0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).positionType;
    }

    @Implementation
    public double getAccuracy0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).accuracy;
    }

    @Implementation
    public double getHeading0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).heading;
    }

    @Implementation
    public double getHeadingAccuracy0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).headingAccuracy;
    }

    @Implementation
    public int getHeadingAccuracyClass0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).headingAccuracyClass;
    }

    @Implementation
    public long getTimestamp0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).timestamp;
    }
}
