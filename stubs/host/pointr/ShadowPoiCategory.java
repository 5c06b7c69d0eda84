// Stand-in for the native side of PoiCategory in libmultiplatform: a category of a site's POIs
// (NativeCore.Category), with the POI types it holds.
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.poi.models.PoiCategory", isInAndroidSdk = false)
public class ShadowPoiCategory {

    private static NativeCore.Category category(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected String getName0(CppSharedPtr cppSharedPtr) {
        return category(cppSharedPtr).name;
    }

    @Implementation
    protected String getOriginalName0(CppSharedPtr cppSharedPtr) {
        return category(cppSharedPtr).name;
    }

    @Implementation
    protected List<String> getTypeCodes0(CppSharedPtr cppSharedPtr) {
        return new ArrayList<>(category(cppSharedPtr).types);
    }

    @Implementation
    protected String getIconUrl0(CppSharedPtr cppSharedPtr) {
        return "";
    }

    @Implementation
    protected String toString0(CppSharedPtr cppSharedPtr) {
        return category(cppSharedPtr).name + " " + category(cppSharedPtr).types;
    }
}
