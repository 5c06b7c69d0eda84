// Stand-in for the native side of PoiContainer in libmultiplatform: a list of POIs the core's
// POI manager found (NativeCore.PoiList) and its POI groups.
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(className = "com.brabevel.core.poi.models.PoiContainer", isInAndroidSdk = false)
public class ShadowPoiContainer {

    @Implementation
    protected List<CppSharedPtr> getPoiList0(CppSharedPtr cppPoiContainer) {
        NativeCore.PoiList list = NativeCore.target(cppPoiContainer);
        List<CppSharedPtr> pois = new ArrayList<>();
        for (NativeCore.Feature poi : list.pois) pois.add(NativeCore.handle(poi));
        return pois;
    }

    @Implementation
    protected List<CppSharedPtr> getPoiGroupList0(CppSharedPtr cppPoiContainer) {
        List<CppSharedPtr> groups = new ArrayList<>();
        for (NativeCore.PoiGroup group : NativeCore.<NativeCore.PoiList>target(cppPoiContainer).groups()) groups.add(NativeCore.handle(group));
        return groups;
    }

    @Implementation
    protected CppSharedPtr createPoiContainerFromPoiGroup0(CppSharedPtr cppGroupedPoi) {
        return NativeCore.handle(new NativeCore.PoiList(NativeCore.<NativeCore.PoiGroup>target(cppGroupedPoi).pois, null));
    }

    @Implementation
    protected CppSharedPtr createPoiContainerFromPoi0(CppSharedPtr cppPoi) {
        return NativeCore.handle(new NativeCore.PoiList(Collections.singletonList(NativeCore.<NativeCore.Feature>target(cppPoi)), null));
    }
}
