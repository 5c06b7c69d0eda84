// Stand-in for the native side of Site in libmultiplatform: a site of the core's data
// (NativeCore.Feature of kind "site").
package host.pointr;

import com.brabevel.core.management.models.Building;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.management.models.Site", isInAndroidSdk = false)
public class ShadowSite extends ShadowPTRFeature {

    @Implementation
    protected List<Building> getBuildings0(CppSharedPtr cppSharedPtr) {
        List<Building> buildings = new ArrayList<>();
        for (NativeCore.Feature b : feature(cppSharedPtr).buildings) buildings.add(new Building(NativeCore.handle(b)));
        return buildings;
    }
}
