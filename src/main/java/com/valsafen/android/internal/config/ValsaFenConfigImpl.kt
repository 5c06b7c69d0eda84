/*
 * Holds the player configuration values given at construction and returns them through the
 * ValsaFenConfig getters. Only the license and the license URL can be replaced later, through
 * their setters. Per-integration settings stay in an untyped map keyed by IntegrationType.
 */
package com.valsafen.android.internal.config

import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.pip.PipConfiguration
import com.valsafen.android.api.player.NetworkConfiguration
import com.valsafen.android.api.theolive.THEOLiveConfig

/**
 * As a data class, equals, hashCode and copy use all nine constructor properties, so calling a
 * setter changes how an instance compares and hashes.
 */
data class ValsaFenConfigImpl(
        private var multiSession: Boolean,
        private var license: String?,
        private var licenseUrl: String?,
        private var pipConfiguration: PipConfiguration?,
        private var networkConfiguration: NetworkConfiguration?,
        private var theoLiveConfiguration: THEOLiveConfig?,
        private var integrationConfigurations: Map<IntegrationType, Any>,
        private var autoIntegrations: Boolean,
        private var tunnelingEnabled: Boolean
): ValsaFenConfig {

    /**
     * Replaces the license in place, so every holder of this instance sees the new value from
     * getLicense.
     */
    fun setLicense(license: String?) {
        this.license = license
    }

    fun setLicenseUrl(licenseUrl: String?) {
        this.licenseUrl = licenseUrl
    }

    /**
     * Returns null when the map has no entry for the type. Callers must cast the untyped value
     * themselves.
     */
    fun getIntegrationConfiguration(integrationType: IntegrationType): Any? {
        return integrationConfigurations[integrationType]
    }

    override fun getLicense(): String? {
        return this.license
    }

    override fun getLicenseUrl(): String? {
        return this.licenseUrl
    }

    override fun getNetworkConfiguration(): NetworkConfiguration? {
        return this.networkConfiguration
    }

    override fun getPipConfiguration(): PipConfiguration? {
        return this.pipConfiguration
    }

    override fun getTHEOLiveConfiguration(): THEOLiveConfig? {
        return this.theoLiveConfiguration
    }

    override fun isAutoIntegrations(): Boolean {
        return this.autoIntegrations
    }

    override fun isMultiSession(): Boolean {
        return this.multiSession
    }

    override fun isTunnelingEnabled(): Boolean {
        return this.tunnelingEnabled
    }
}
