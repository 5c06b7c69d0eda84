// Stand-in for the native side of PoiManagerImpl in libmultiplatform: POI queries on the sites
// whose content the core (NativeCore) has loaded.
package host.pointr;

import com.brabevel.core.management.PoiManager;
import com.brabevel.core.management.PoiManagerImpl;
import com.brabevel.core.poi.models.Poi;
import com.brabevel.core.poi.models.PoiCategory;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Implements(className = "com.brabevel.core.management.PoiManagerImpl", isInAndroidSdk = false)
public class ShadowPoiManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    private static NativeCore.Feature feature(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    private static CppSharedPtr container(NativeCore core, List<NativeCore.Feature> pois) {
        return NativeCore.handle(new NativeCore.PoiList(pois, core.position));
    }

    private static List<PoiCategory> categories(NativeCore core, NativeCore.Feature scope) {
        List<PoiCategory> categories = new ArrayList<>();
        NativeCore.Feature site = core.loadedSite(scope);
        if (site == null) return categories;
        List<NativeCore.Feature> pois = core.pois(scope, null, null, null);
        for (NativeCore.Category category : site.categories) {
            for (NativeCore.Feature poi : pois) {
                if (category.types.contains(poi.typeCode)) {
                    categories.add(new PoiCategory(NativeCore.handle(category)));
                    break;
                }
            }
        }
        return categories;
    }

    @Implementation
    protected List<PoiCategory> getCategories0(CppSharedPtr nativeSharedPtrRef) {
        NativeCore core = core(nativeSharedPtrRef);
        List<PoiCategory> categories = new ArrayList<>();
        for (NativeCore.Feature site : core.content().sites) categories.addAll(categories(core, site));
        return categories;
    }

    @Implementation
    protected List<PoiCategory> getCategories1(CppSharedPtr nativeSharedPtrRef, CppSharedPtr buildingCppSharedPtr) {
        return categories(core(nativeSharedPtrRef), feature(buildingCppSharedPtr));
    }

    @Implementation
    protected List<PoiCategory> getCategories2(CppSharedPtr poiManager, CppSharedPtr site) {
        return categories(core(poiManager), feature(site));
    }

    @Implementation
    protected void getCategories3(CppSharedPtr poiManager, CppSharedPtr site, PoiManagerImpl.InternalListener internalListener) {
        NativeCore core = core(poiManager);
        core.async(() -> internalListener.onCategories(categories(core, feature(site)), null));
    }

    @Implementation
    protected CppSharedPtr getPoisForSite0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr siteCppSharedPtr, List<String> types) {
        return container(core(nativeSharedPtrRef), core(nativeSharedPtrRef).pois(feature(siteCppSharedPtr), types, null, null));
    }

    @Implementation
    protected CppSharedPtr getPoisForSiteWithName0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr siteCppSharedPtr, String name) {
        return container(core(nativeSharedPtrRef), core(nativeSharedPtrRef).pois(feature(siteCppSharedPtr), null, name, null));
    }

    @Implementation
    protected CppSharedPtr getPoisForBuilding0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr buildingCppSharedPtr, List<String> types) {
        return container(core(nativeSharedPtrRef), core(nativeSharedPtrRef).pois(feature(buildingCppSharedPtr), types, null, null));
    }

    @Implementation
    protected CppSharedPtr getPoisForBuildingWithName0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr buildingCppSharedPtr, String name) {
        return container(core(nativeSharedPtrRef), core(nativeSharedPtrRef).pois(feature(buildingCppSharedPtr), null, name, null));
    }

    @Implementation
    protected CppSharedPtr getPoisForBuildingWithShouldSortByProximity0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr buildingCppSharedPtr, List<String> types, boolean shouldSortByProximity) {
        NativeCore core = core(nativeSharedPtrRef);
        List<NativeCore.Feature> pois = core.pois(feature(buildingCppSharedPtr), types, null, null);
        return container(core, shouldSortByProximity ? core.byDistance(pois) : pois);
    }

    @Implementation
    protected CppSharedPtr getPoisForSiteWithShouldSortByProximity0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr siteCppSharedPtr, List<String> types, boolean shouldSortByProximity) {
        NativeCore core = core(nativeSharedPtrRef);
        List<NativeCore.Feature> pois = core.pois(feature(siteCppSharedPtr), types, null, null);
        return container(core, shouldSortByProximity ? core.byDistance(pois) : pois);
    }

    @Implementation
    protected List<Poi> getPoisForCategory0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr siteCppSharedPtr, CppSharedPtr buildingCppSharedPtr, CppSharedPtr poiCategoryCppSharedPtr) {
        NativeCore.Category category = NativeCore.target(poiCategoryCppSharedPtr);
        NativeCore.Feature scope = feature(buildingCppSharedPtr != null ? buildingCppSharedPtr : siteCppSharedPtr);
        List<Poi> pois = new ArrayList<>();
        for (NativeCore.Feature poi : core(nativeSharedPtrRef).pois(scope, category.types, null, null)) {
            pois.add(new Poi(NativeCore.handle(poi)));
        }
        return pois;
    }

    @Implementation
    protected CppSharedPtr getPoisForLevel0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr levelCppSharedPtr, List<String> types) {
        return container(core(nativeSharedPtrRef), core(nativeSharedPtrRef).pois(feature(levelCppSharedPtr), types, null, null));
    }

    @Implementation
    protected CppSharedPtr getPoisForLevelWithName0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr levelCppSharedPtr, String name) {
        return container(core(nativeSharedPtrRef), core(nativeSharedPtrRef).pois(feature(levelCppSharedPtr), null, name, null));
    }

    @Implementation
    protected CppSharedPtr getPoisForLevelWithShouldSortByProximity0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr levelCppSharedPtr, List<String> types, boolean shouldSortByProximity) {
        NativeCore core = core(nativeSharedPtrRef);
        List<NativeCore.Feature> pois = core.pois(feature(levelCppSharedPtr), types, null, null);
        return container(core, shouldSortByProximity ? core.byDistance(pois) : pois);
    }

    @Implementation
    protected List<String> getAllPoiTypes0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr siteCppSharedPtr) {
        Set<String> types = new LinkedHashSet<>();
        for (NativeCore.Feature poi : core(nativeSharedPtrRef).pois(feature(siteCppSharedPtr), null, null, null)) types.add(poi.typeCode);
        return new ArrayList<>(types);
    }

    @Implementation
    protected CppSharedPtr getFarthestPoi0(CppSharedPtr nativeSharedPtrRef, CppSharedPtr locationAwareCppSharedPtr) {
        NativeCore.Feature from = feature(locationAwareCppSharedPtr);
        NativeCore.Feature farthest = null;
        for (NativeCore.Feature poi : core(nativeSharedPtrRef).pois(from.site, null, null, null)) {
            if (farthest == null || from.distanceTo(poi) > from.distanceTo(farthest)) farthest = poi;
        }
        return farthest == null ? null : NativeCore.handle(farthest);
    }

    @Implementation
    protected CppSharedPtr getPoiWithExternalIdentifier0(CppSharedPtr cppPoiManager, CppSharedPtr siteCppSharedPtr, String externalIdentifier) {
        for (NativeCore.Feature poi : core(cppPoiManager).pois(feature(siteCppSharedPtr), null, null, null)) {
            if (poi.eid.equals(externalIdentifier)) return NativeCore.handle(poi);
        }
        return null;
    }

    @Implementation
    protected CppSharedPtr getPoiWithIdentifier0(CppSharedPtr cppPoiManager, CppSharedPtr siteCppSharedPtr, String searchString) {
        for (NativeCore.Feature poi : core(cppPoiManager).pois(feature(siteCppSharedPtr), null, null, null)) {
            if (poi.fid.equals(searchString)) return NativeCore.handle(poi);
        }
        return null;
    }

    @Implementation
    protected CppSharedPtr searchPoisInSite0(CppSharedPtr cppPoiManager, CppSharedPtr siteCppSharedPtr, String searchString, List<String> types) {
        return container(core(cppPoiManager), core(cppPoiManager).pois(feature(siteCppSharedPtr), types, null, searchString));
    }

    @Implementation
    protected CppSharedPtr searchPoisInBuilding0(CppSharedPtr cppPoiManager, CppSharedPtr buildingCppSharedPtr, String searchString, List<String> types) {
        return container(core(cppPoiManager), core(cppPoiManager).pois(feature(buildingCppSharedPtr), types, null, searchString));
    }

    @Implementation
    protected boolean hasContentForSite0(CppSharedPtr cppPoiManager, String siteId) {
        return core(cppPoiManager).readySites.contains(siteId);
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, PoiManager.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerWrapper) {
        core(nativeRef).removeListener(listenerWrapper);
    }
}
