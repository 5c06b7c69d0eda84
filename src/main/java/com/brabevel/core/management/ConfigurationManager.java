/*
 * Declares configuration lookups by global, site and building scope, each returning a non-null
 * Configuration, a runtime update that takes a MutableConfiguration, and a listener told when
 * configuration updates.
 */
package com.brabevel.core.management;

import androidx.annotation.NonNull;

import com.brabevel.core.configuration.Configuration;
import com.brabevel.core.configuration.MutableConfiguration;
import com.brabevel.core.management.interfaces.Advertiser;

public interface ConfigurationManager extends Advertiser<ConfigurationManager.Listener> {

    @NonNull
    Configuration getBuildingConfiguration(@NonNull final String buildingId);

    @NonNull
    Configuration getGlobalConfiguration();

    @NonNull
    Configuration getSiteConfiguration(@NonNull final String siteId);

    void updateRuntimeConfiguration(@NonNull final MutableConfiguration runtimeConfigDiff);

    interface Listener extends PTRListener {

        void onConfigurationUpdate();
    }
}
