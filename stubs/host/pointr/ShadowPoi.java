// Stand-in for the native side of Poi in libmultiplatform: a point of interest of a loaded site
// (NativeCore.Feature of kind "poi"); what the data file does not hold reads as empty.
package host.pointr;

import com.brabevel.core.poi.models.PoiButton;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(className = "com.brabevel.core.poi.models.Poi", isInAndroidSdk = false)
public class ShadowPoi extends ShadowPTRFeature {

    @Implementation
    protected static boolean isEqual0(CppSharedPtr aSharedPtr, CppSharedPtr bSharedPtr) {
        NativeCore.Feature a = feature(aSharedPtr);
        NativeCore.Feature b = feature(bSharedPtr);
        return a == b || (a != null && b != null && a.fid.equals(b.fid));
    }

    @Implementation
    protected static boolean isPoi0(CppSharedPtr cppPoi) {
        NativeCore.Feature f = feature(cppPoi);
        return f != null && f.kind.equals("poi");
    }

    @Implementation
    protected String getName0(CppSharedPtr cppPoi) {
        return feature(cppPoi).name;
    }

    @Implementation
    protected String getDescription0(CppSharedPtr cppPoi) {
        return "";
    }

    @Implementation
    protected List<String> getKeywords0(CppSharedPtr cppPoi) {
        return new ArrayList<>(feature(cppPoi).keywords);
    }

    @Implementation
    protected String getSearchType0(CppSharedPtr cppPoi) {
        return feature(cppPoi).typeCode;
    }

    @Implementation
    protected String getImageUrl0(CppSharedPtr cppPoi) {
        return "";
    }

    @Implementation
    protected String getIconUrl0(CppSharedPtr cppPoi) {
        return "";
    }

    @Implementation
    protected String getPriceSign0(CppSharedPtr cppPoi) {
        return "";
    }

    @Implementation
    protected List<String> getImages0(CppSharedPtr cppPoi) {
        return Collections.emptyList();
    }

    @Implementation
    protected List<PoiButton> getButtons0(CppSharedPtr cppPoi) {
        return Collections.emptyList();
    }

    @Implementation
    protected String toString0(CppSharedPtr cppPoi) {
        return String.valueOf(feature(cppPoi));
    }
}
