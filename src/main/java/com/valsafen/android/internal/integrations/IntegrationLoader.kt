/*
 * Builds, on first use, the list of integration factories whose classes can be found, and lets a
 * ValsaFenView add one integration from each of them to its player. Factories are looked up by
 * fixed class name and must be Kotlin singleton objects.
 */
package com.valsafen.android.internal.integrations

import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.internal.integration.IntegrationFactory

/**
 * Class names that fail to load are dropped by mapNotNull, so the list holds only factories that
 * could be loaded.
 */
private val availableIntegrations: List<IntegrationFactory> by lazy {
    listOf(
        "com.valsafen.android.api.ads.ima.GoogleImaIntegrationFactory",
        "com.valsafen.android.api.ads.dai.GoogleDaiIntegrationFactory",
        "com.valsafen.android.api.ads.mediatailor.MediaTailorIntegrationFactory",
        "com.valsafen.android.api.ads.theoads.TheoAdsIntegrationFactory",
        "com.valsafen.android.api.cast.CastIntegrationFactory",
        "com.valsafen.android.api.millicast.MillicastIntegrationFactory",
    ).mapNotNull { loadIntegration(it) }
}

/**
 * Returns the singleton factory with the given class name, or null when the class is not on the classpath.
 */
private fun loadIntegration(className: String): IntegrationFactory? {
    val integrationClass = try {
        Class.forName(className).asSubclass(IntegrationFactory::class.java).kotlin
    } catch (e: ClassNotFoundException) {
        return null
    }
    // A class that loads but is not an object declaration throws here instead of being skipped.
    return integrationClass.objectInstance
        ?: throw IllegalStateException("Integration must be a singleton object that implements IntegrationFactory")
}

fun ValsaFenView.addAutomaticIntegrations() {
    for (integrationFactory in availableIntegrations) {
        // Each integration is built for this view and then handed to the player.
        player.addIntegration(integrationFactory.createIntegration(this))
    }
}
