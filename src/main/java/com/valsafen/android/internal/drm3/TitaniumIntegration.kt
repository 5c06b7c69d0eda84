/*
 * Adds Titanium-specific headers to certificate and license requests before handing them on to the
 * base ContentProtectionIntegration handling. register binds one integration ID to both the
 * PlayReady and Widevine key systems, each through its own factory. Each factory checks that the
 * configuration is a TitaniumDRMConfiguration and picks the DrmSystem given to
 * TitaniumIntegration. The headers are rebuilt from context, configuration and that DrmSystem on
 * every request, so none are cached between calls.
 */
package com.valsafen.android.internal.drm3

import android.content.Context

import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.contentprotection.CertificateRequestCallback
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.preintegration.TitaniumDRMConfiguration

import com.valsafen.android.internal.drmsystem.DrmSystem
import com.valsafen.android.internal.drmsystem.TitaniumHeaders

/**
 * Titanium Integration is a wrapper over a Playready/Widevine integration.
 * It attaches the required Titanium specific headers to the
 * certificate and license requests.
 */
class TitaniumIntegration(
    private val context: Context,
    private val configuration: TitaniumDRMConfiguration,
    private val cdmDescription: DrmSystem
) : ContentProtectionIntegration() {

    companion object {
        @JvmStatic
        fun register(global: ValsaFenGlobal, context: Context) {
            // Both registrations use the same Titanium integration ID and differ only in key
            // system and factory.
            global.registerContentProtectionIntegration(
                DRMIntegrationId.TITANIUM.integrationId,
                KeySystemId.PLAYREADY,
                PlayreadyFactory(context)
            )
            global.registerContentProtectionIntegration(
                DRMIntegrationId.TITANIUM.integrationId,
                KeySystemId.WIDEVINE,
                WidevineFactory(context)
            )
        }
    }

    override fun onCertificateRequest(request: Request, callback: CertificateRequestCallback) {
        // putAll replaces any header of the same name already on the request. It runs before
        // super, so the request passed on already carries the Titanium headers.
        request.headers.putAll(TitaniumHeaders.createTitaniumHeaders(context, configuration, cdmDescription))
        super.onCertificateRequest(request, callback)
    }

    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        request.headers.putAll(TitaniumHeaders.createTitaniumHeaders(context, configuration, cdmDescription))
        super.onLicenseRequest(request, callback)
    }

    class PlayreadyFactory(private val context: Context) : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            // A configuration of any other type fails here with IllegalArgumentException carrying
            // this message.
            require(configuration is TitaniumDRMConfiguration) { "Invalid DRM configuration, expected a ${TitaniumDRMConfiguration::class.simpleName}" }
            // Only the exact string "3" selects PlayreadyV3. Any other version value, such as "2"
            // or "3.0", falls back to PlayreadyV2.
            val cdmDescription = if (configuration.version == "3") DrmSystem.PlayreadyV3 else DrmSystem.PlayreadyV2
            return TitaniumIntegration(context, configuration, cdmDescription)
        }
    }

    class WidevineFactory(private val context: Context) : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            require(configuration is TitaniumDRMConfiguration) { "Invalid DRM configuration, expected a ${TitaniumDRMConfiguration::class.simpleName}" }
            return TitaniumIntegration(context, configuration, DrmSystem.Widevine)
        }
    }
}
