package com.valsafen.android.api

import com.valsafen.android.api.pip.PipConfiguration
import com.valsafen.android.api.player.NetworkConfiguration
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.config.ValsaFenConfigImpl

/**
 * The configuration a player is created with: its licence, network, picture-in-picture and
 * integration settings.
 */
interface ValsaFenConfig {
    fun getLicense(): String?
    fun getLicenseUrl(): String?
    fun getNetworkConfiguration(): NetworkConfiguration?
    fun getPipConfiguration(): PipConfiguration?
    fun getTHEOLiveConfiguration(): THEOLiveConfig?
    fun isAutoIntegrations(): Boolean
    fun isMultiSession(): Boolean
    fun isTunnelingEnabled(): Boolean

    /**
     * Builds a [ValsaFenConfig]; every setting not given keeps its default.
     */
    class Builder {
        private var multiSession = false
        private var license: String? = null
        private var licenseUrl: String? = null
        private var pipConfiguration: PipConfiguration? = null
        private var networkConfiguration: NetworkConfiguration? = null
        private var theoLiveConfiguration: THEOLiveConfig? = null
        private val integrationConfigurations = mutableMapOf<IntegrationType, Any>()
        private var autoIntegrations = true
        private var tunnelingEnabled = false

        fun multiSession(multiSession: Boolean) = apply { this.multiSession = multiSession }
        fun license(license: String?) = apply { this.license = license }
        fun licenseUrl(licenseUrl: String?) = apply { this.licenseUrl = licenseUrl }
        fun pipConfiguration(pipConfiguration: PipConfiguration?) = apply { this.pipConfiguration = pipConfiguration }
        fun networkConfiguration(networkConfiguration: NetworkConfiguration?) =
            apply { this.networkConfiguration = networkConfiguration }
        fun theoLiveConfiguration(theoLiveConfiguration: THEOLiveConfig?) =
            apply { this.theoLiveConfiguration = theoLiveConfiguration }
        fun integrationConfiguration(type: IntegrationType, configuration: Any) =
            apply { integrationConfigurations[type] = configuration }
        fun autoIntegrations(autoIntegrations: Boolean) = apply { this.autoIntegrations = autoIntegrations }
        fun tunnelingEnabled(tunnelingEnabled: Boolean) = apply { this.tunnelingEnabled = tunnelingEnabled }

        fun build(): ValsaFenConfig = ValsaFenConfigImpl(
            multiSession, license, licenseUrl, pipConfiguration, networkConfiguration,
            theoLiveConfiguration, integrationConfigurations.toMap(), autoIntegrations, tunnelingEnabled
        )
    }
}
