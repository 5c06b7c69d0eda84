/*
 * The player configuration as read-only getters, plus a fluent Builder that collects settings in
 * mutable fields and passes them all to ValsaFenConfigImpl in build(). Each setter returns the
 * same builder so that calls chain, and calling a setter twice keeps the last value. Integration
 * settings are kept in a map keyed by IntegrationType, which is copied when the configuration is
 * built.
 */
package com.valsafen.android.api;

import com.valsafen.android.api.pip.PipConfiguration;
import com.valsafen.android.api.player.NetworkConfiguration;
import com.valsafen.android.api.theolive.THEOLiveConfig;
import com.valsafen.android.internal.config.ValsaFenConfigImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration a player is created with: its licence, network, picture-in-picture and
 * integration settings.
 */
public interface ValsaFenConfig {
    String getLicense();

    String getLicenseUrl();

    NetworkConfiguration getNetworkConfiguration();

    PipConfiguration getPipConfiguration();

    THEOLiveConfig getTHEOLiveConfiguration();

    boolean isAutoIntegrations();

    boolean isMultiSession();

    boolean isTunnelingEnabled();

    /**
     * Builds a {@link ValsaFenConfig}; every setting not given keeps its default.
     */
    class Builder {
        private boolean multiSession = false;
        private String license = null;
        private String licenseUrl = null;
        private PipConfiguration pipConfiguration = null;
        private NetworkConfiguration networkConfiguration = null;
        private THEOLiveConfig theoLiveConfiguration = null;
        /**
         * This map holds one entry per IntegrationType. The values are untyped, so nothing here
         * checks that a configuration suits its type.
         */
        private final Map<IntegrationType, Object> integrationConfigurations = new HashMap<>();
        /**
         * This defaults to true, while the other two flags start false. A ValsaFenView built from
         * this config adds automatic integrations unless it is switched off.
         */
        private boolean autoIntegrations = true;
        private boolean tunnelingEnabled = false;

        public Builder multiSession(boolean multiSession) {
            this.multiSession = multiSession;
            return this;
        }

        public Builder license(String license) {
            this.license = license;
            return this;
        }

        public Builder licenseUrl(String licenseUrl) {
            this.licenseUrl = licenseUrl;
            return this;
        }

        public Builder pipConfiguration(PipConfiguration pipConfiguration) {
            this.pipConfiguration = pipConfiguration;
            return this;
        }

        public Builder networkConfiguration(NetworkConfiguration networkConfiguration) {
            this.networkConfiguration = networkConfiguration;
            return this;
        }

        public Builder theoLiveConfiguration(THEOLiveConfig theoLiveConfiguration) {
            this.theoLiveConfiguration = theoLiveConfiguration;
            return this;
        }

        public Builder integrationConfiguration(IntegrationType type, Object configuration) {
            // HashMap.put replaces any earlier entry, so giving the same type again keeps only the
            // latest configuration.
            integrationConfigurations.put(type, configuration);
            return this;
        }

        public Builder autoIntegrations(boolean autoIntegrations) {
            this.autoIntegrations = autoIntegrations;
            return this;
        }

        public Builder tunnelingEnabled(boolean tunnelingEnabled) {
            this.tunnelingEnabled = tunnelingEnabled;
            return this;
        }

        public ValsaFenConfig build() {
            return new ValsaFenConfigImpl(
                    multiSession, license, licenseUrl, pipConfiguration, networkConfiguration,
                    theoLiveConfiguration, new HashMap<>(integrationConfigurations), autoIntegrations, tunnelingEnabled
            );
        }
    }
}
