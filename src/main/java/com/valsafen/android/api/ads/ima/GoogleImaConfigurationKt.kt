@file:JvmName("GoogleImaConfigurationKt")

package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.internal.config.ValsaFenConfigImpl

/**
 * The Google IMA configuration.
 */
public val ValsaFenConfig.googleImaConfiguration: GoogleImaConfiguration?
    get() = (this as ValsaFenConfigImpl).getIntegrationConfiguration(IntegrationType.GOOGLE_IMA) as? GoogleImaConfiguration

/**
 * Sets the Google IMA configuration.
 *
 * @param googleImaConfiguration the Google IMA configuration.
 */
public fun ValsaFenConfig.Builder.googleImaConfiguration(googleImaConfiguration: GoogleImaConfiguration): ValsaFenConfig.Builder {
    // Stored under GOOGLE_IMA, the key the googleImaConfiguration getter reads back. Returning the
    // builder keeps calls chainable.
    integrationConfiguration(IntegrationType.GOOGLE_IMA, googleImaConfiguration)
    return this
}
