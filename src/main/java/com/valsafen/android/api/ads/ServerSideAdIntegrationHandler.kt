package com.valsafen.android.api.ads

import com.valsafen.android.api.source.SourceDescription

/**
 * A server-side ad integration, called by the player when its source is set or reset, when an ad
 * is to be skipped and when it is destroyed.
 */
interface ServerSideAdIntegrationHandler {
    suspend fun setSource(source: SourceDescription): SourceDescription = source

    suspend fun resetSource() {}

    fun skipAd(ad: Ad)

    suspend fun destroy() {}
}
