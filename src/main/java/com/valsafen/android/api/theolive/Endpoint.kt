package com.valsafen.android.api.theolive

/**
 * An endpoint
 *
 * @property hespSrc The source URL of the HESP source for this endpoint
 * @property hlsSrc The source URL of the HLS source for this endpoint
 * @property adSrc The advert source URL
 * @property daiAssetKey The DAI asset key.
 * @property cdn CDN associated with current endpoint
 * @property weight The weight of this endpoint
 * @property priority The priority of this endpoint
 * @property contentProtection The content protection for this endpoint
 * @property targetLatency The target latency of this endpoint
 */
data class Endpoint(
    val hespSrc: String?,
    val hlsSrc: String?,
    val adSrc: String?,
    val daiAssetKey: String?,
    val cdn: String?,
    val weight: Int,
    val priority: Int,
    val contentProtection: ContentProtectionConfiguration?,
    var targetLatency: Double?
)
