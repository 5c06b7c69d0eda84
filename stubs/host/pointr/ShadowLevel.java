// Stand-in for the native side of Level in libmultiplatform: a floor of a building of the core's
// data (NativeCore.Feature of kind "level").
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.management.models.Level", isInAndroidSdk = false)
public class ShadowLevel extends ShadowPTRFeature {

    @Implementation
    protected CppSharedPtr getBuilding0(CppSharedPtr cppSharedPtr) {
        return NativeCore.handle(feature(cppSharedPtr).building);
    }

    @Implementation
    protected int getIndex0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).index;
    }

    @Implementation
    protected String getShortName0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).shortName;
    }

    @Implementation
    protected String getLevelType0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).levelType;
    }

    @Implementation
    protected boolean isDefault0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).isDefault;
    }
}
