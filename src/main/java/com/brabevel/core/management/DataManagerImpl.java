/*
 * Forwards site data loading and progress queries to a native data manager reached through
 * nativeRef from the listener-advertiser base. Sites are passed to native only by their identifier
 * string. Each public method reports SDK use through AnalyticsManagerKt before its native call.
 * Listener add and remove are native methods.
 */
package com.brabevel.core.management;

import androidx.annotation.NonNull;

import com.brabevel.core.AbstractListenerAdvertiser;
import com.brabevel.core.analytics.AnalyticsManagerKt;
import com.brabevel.core.management.models.Site;
import com.brabevel.core.util.CppSharedPtr;

public class DataManagerImpl extends AbstractListenerAdvertiser<DataManager.Listener> implements DataManager {

    static {
        Pointr.loadLibrary();
    }

    private native void loadDataForSite0(@NonNull CppSharedPtr nativeDataManagerRefApi, @NonNull String siteId, boolean shouldWait);

    private native boolean isContentForSiteReady0(@NonNull CppSharedPtr nativeDataManagerRefApi, @NonNull String siteId);

    private native boolean isRunning0(@NonNull CppSharedPtr nativeDataManagerRefApi);

    private native void waitUntilDone0(@NonNull CppSharedPtr nativeDataManagerRefApi);

    public DataManagerImpl(@NonNull final CppSharedPtr nativePointer) {
        super(nativePointer);
    }

    @Override
    public final void loadDataForSite(@NonNull final Site site) {
        AnalyticsManagerKt.notifySDKUse();
        AnalyticsManagerKt.notifySDKUse();
        // The one-argument form passes true for shouldWait; callers who need false use the
        // two-argument overload below.
        loadDataForSite0(nativeRef, site.getIdentifier(), true);
    }

    @Override
    public final void loadDataForSite(@NonNull final Site site, final boolean shouldWait) {
        AnalyticsManagerKt.notifySDKUse();
        loadDataForSite0(nativeRef, site.getIdentifier(), shouldWait);
    }

    @Override
    public final boolean isRunning() {
        AnalyticsManagerKt.notifySDKUse();
        return isRunning0(nativeRef);
    }


    @Override
    public final boolean isSiteContentReady(@NonNull final Site site) {
        AnalyticsManagerKt.notifySDKUse();
        return isContentForSiteReady0(nativeRef, site.getIdentifier());
    }

    @Override
    public final void waitUntilDone() {
        AnalyticsManagerKt.notifySDKUse();
        // Delegates directly to native, with no Java-side timeout or thread check around the call.
        waitUntilDone0(nativeRef);
    }

    @Override
    public native void removeListener0(@NonNull CppSharedPtr nativeDataManagerApiRef, @NonNull CppSharedPtr nativeListenerRef);

    @NonNull
    @Override
    public native CppSharedPtr addListener0(@NonNull final CppSharedPtr nativeRef, @NonNull final DataManager.Listener listener);
}
