// Stand-in for the native side of PoiGroup in libmultiplatform: POIs shown together and their
// walking times (NativeCore.PoiGroup).
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.poi.models.PoiGroup", isInAndroidSdk = false)
public class ShadowPoiGroup {

    private static NativeCore.PoiGroup group(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected String getName0(CppSharedPtr cppPoiGroup) {
        return group(cppPoiGroup).name;
    }

    @Implementation
    protected String getType0(CppSharedPtr cppPoiGroup) {
        return group(cppPoiGroup).type;
    }

    @Implementation
    protected String getDescription0(CppSharedPtr cppPoiGroup) {
        return group(cppPoiGroup).description;
    }

    @Implementation
    protected List<CppSharedPtr> getPoiList0(CppSharedPtr cppPoiGroup) {
        List<CppSharedPtr> pois = new ArrayList<>();
        for (NativeCore.Feature poi : group(cppPoiGroup).pois) pois.add(NativeCore.handle(poi));
        return pois;
    }

    @Implementation
    protected List<Integer> getDurations0(CppSharedPtr cppPoiGroup) {
        return new ArrayList<>(group(cppPoiGroup).durations);
    }
}
