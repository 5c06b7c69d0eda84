// Stand-in for the native side of PTRFeature in libmultiplatform: identifiers, name and type of a
// core feature (NativeCore.Feature).
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.brabevel.core.geojson.PTRFeature", isInAndroidSdk = false)
public class ShadowPTRFeature extends ShadowPositionAware {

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
