/*
 * Forwards configuration lookups and runtime updates for the global, site and building scopes to a
 * native configuration manager. Each returned native handle is wrapped in a new Configuration
 * object. Every public call first reports SDK use through AnalyticsManagerKt, then hands nativeRef
 * from the listener-advertiser base to the matching native method. Listener add and remove are
 * native too.
 */
package com.brabevel.core.management;

import androidx.annotation.NonNull;

import com.brabevel.core.AbstractListenerAdvertiser;
import com.brabevel.core.analytics.AnalyticsManagerKt;
import com.brabevel.core.configuration.Configuration;
import com.brabevel.core.configuration.MutableConfiguration;
import com.brabevel.core.util.CppSharedPtr;

public class ConfigurationManagerImpl extends AbstractListenerAdvertiser<ConfigurationManager.Listener> implements ConfigurationManager {

    static {
        Pointr.loadLibrary();
    }

    private native CppSharedPtr getBuildingConfiguration0(@NonNull CppSharedPtr nativePointer, @NonNull String buildingId);

    private native CppSharedPtr getGlobalConfiguration0(@NonNull CppSharedPtr nativePointer);

    private native CppSharedPtr getSiteConfiguration0(@NonNull CppSharedPtr nativePointer, @NonNull String siteId);

    private native void updateRuntimeConfiguration0(@NonNull CppSharedPtr nativePointer, @NonNull MutableConfiguration configurationDiff);

    @NonNull
    @Override
    public final Configuration getBuildingConfiguration(@NonNull final String buildingId) {
        AnalyticsManagerKt.notifySDKUse();
        final CppSharedPtr nativePointer = getBuildingConfiguration0(nativeRef, buildingId);
        // Each call builds a fresh Configuration around the handle returned, so two calls for the
        // same building give two distinct wrapper objects.
        return new Configuration(nativePointer);
    }

    @NonNull
    @Override
    public final Configuration getGlobalConfiguration() {
        AnalyticsManagerKt.notifySDKUse();
        final CppSharedPtr nativePointer = getGlobalConfiguration0(nativeRef);
        return new Configuration(nativePointer);
    }

    @NonNull
    @Override
    public final Configuration getSiteConfiguration(@NonNull final String siteId) {
        AnalyticsManagerKt.notifySDKUse();
        final CppSharedPtr nativePointer = getSiteConfiguration0(nativeRef, siteId);
        return new Configuration(nativePointer);
    }

    @Override
    public native void removeListener0(@NonNull CppSharedPtr nativeConfiguationManagerRefApi, @NonNull CppSharedPtr nativeListenerRef);

    @Override
    public final void updateRuntimeConfiguration(@NonNull final MutableConfiguration configurationDiff) {
        AnalyticsManagerKt.notifySDKUse();
        // The MutableConfiguration object is handed to the native method as is; no merging happens
        // on the Java side.
        updateRuntimeConfiguration0(nativeRef, configurationDiff);
    }

    public ConfigurationManagerImpl(@NonNull CppSharedPtr nativeKeyValueStoreRef) {
        // The pointer given here becomes nativeRef in the base class and is the first argument of
        // every native call above.
        super(nativeKeyValueStoreRef);
    }

    @NonNull
    @Override
    public native CppSharedPtr addListener0(@NonNull final CppSharedPtr nativeRef, @NonNull final ConfigurationManager.Listener listener);

}
