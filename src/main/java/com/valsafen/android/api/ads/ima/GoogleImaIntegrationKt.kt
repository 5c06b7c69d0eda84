/*
 * Exposes the Google IMA integration registered on the ads API as an extension property.
 */
@file:JvmName("GoogleImaIntegrationKt")

package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ads.Ads
import com.valsafen.android.internal.ads.AdsImpl

/**
 * <p>Gets the <code>GoogleImaIntegration</code> instance
 */

public val Ads.ima: GoogleImaIntegration
    get() {
        // Throws when no integration is registered for Google IMA or the registered one is not a
        // GoogleImaIntegration.
        return (this as AdsImpl).getIntegration(IntegrationType.GOOGLE_IMA) as? GoogleImaIntegration
            ?: throw IllegalStateException("Google IMA integration not available.");
    }
