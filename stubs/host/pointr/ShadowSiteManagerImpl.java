// Stand-in for the native side of SiteManagerImpl in libmultiplatform: the client, sites and
// buildings the core (NativeCore) fetched from the cloud, sync and through InternalListener.
package host.pointr;

import com.brabevel.core.site.SiteManager;
import com.brabevel.core.site.SiteManagerImpl;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.site.SiteManagerImpl", isInAndroidSdk = false)
public class ShadowSiteManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    private static CppSharedPtr[] sites(NativeCore core) {
        List<NativeCore.Feature> sites = core.content().sites;
        CppSharedPtr[] handles = new CppSharedPtr[sites.size()];
        for (int i = 0; i < handles.length; i++) handles[i] = NativeCore.handle(sites.get(i));
        return handles;
    }

    private static List<CppSharedPtr> buildings(NativeCore core, String siteInternalIdentifier) {
        List<CppSharedPtr> buildings = new ArrayList<>();
        NativeCore.Feature site = core.content().site(siteInternalIdentifier);
        if (site != null) for (NativeCore.Feature b : site.buildings) buildings.add(NativeCore.handle(b));
        return buildings;
    }

    @Implementation
    protected CppSharedPtr[] getSites0(CppSharedPtr cppSharedPtr) {
        return sites(core(cppSharedPtr));
    }

    @Implementation
    protected void getSites1(CppSharedPtr cppSharedPtr, SiteManagerImpl.InternalListener internalListener) {
        NativeCore core = core(cppSharedPtr);
        core.async(() -> internalListener.onSites(sites(core)));
    }

    @Implementation
    protected CppSharedPtr getSiteFromInternalIdentifier0(CppSharedPtr cppSharedPtr, String siteInternalIdentifier) {
        NativeCore.Feature site = core(cppSharedPtr).content().site(siteInternalIdentifier);
        return site == null ? null : NativeCore.handle(site);
    }

    @Implementation
    protected CppSharedPtr getSiteFromExternalIdentifier0(CppSharedPtr cppSharedPtr, String siteInternalIdentifier) {
        NativeCore.Feature site = core(cppSharedPtr).content().siteByEid(siteInternalIdentifier);
        return site == null ? null : NativeCore.handle(site);
    }

    @Implementation
    protected List<CppSharedPtr> getBuildings1(CppSharedPtr nativeRef, String siteInternalIdentifier) {
        return buildings(core(nativeRef), siteInternalIdentifier);
    }

    @Implementation
    protected void getBuildings0(CppSharedPtr nativeRef, String siteInternalIdentifier, SiteManagerImpl.InternalListener onComplete) {
        NativeCore core = core(nativeRef);
        core.async(() -> onComplete.onBuildings(buildings(core, siteInternalIdentifier)));
    }

    @Implementation
    protected String getClientName0(CppSharedPtr cppSharedPtr) {
        return core(cppSharedPtr).content().client;
    }

    @Implementation
    protected void getClientName1(CppSharedPtr nativeRef, SiteManagerImpl.InternalListener internalListener) {
        NativeCore core = core(nativeRef);
        core.async(() -> internalListener.onClientName(core.content().client));
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, SiteManager.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerWrapper) {
        core(nativeRef).removeListener(listenerWrapper);
    }

    @Implementation
    protected void getStyleJsonMapUrlWithCallback0(CppSharedPtr nativeRef, String siteInternalIdentifier, SiteManagerImpl.InternalListener listener) {
        NativeCore core = core(nativeRef);
        String site = core.params.getBaseUrl() + PointrCloud.SITES_PATH + "/" + siteInternalIdentifier;
        core.async(() -> listener.onStyleJsonAndMapUrl(site + PointrCloud.STYLE_FILE, site + "/"));
    }

    @Implementation
    protected void getOfflineStyleWithCallback0(CppSharedPtr nativeRef, String siteInternalIdentifier, SiteManagerImpl.InternalListener listener) {
        core(nativeRef).async(() -> listener.onOfflineStyleJsonUrl(""));
    }
}
