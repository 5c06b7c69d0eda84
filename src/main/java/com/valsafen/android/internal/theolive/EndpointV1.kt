/*
 * Holds one endpoint of a Publication. mapToDistribution copies src, hlsSrc, weight and
 * contentProtection into an Endpoint, and drops type and targetLatency.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.theolive.ContentProtectionConfiguration

internal data class EndpointV1(
    val src: String,
    val hlsSrc: String?,
    val type: EndpointType,
    val weight: Int,
    val contentProtection: ContentProtectionConfiguration?,
    val targetLatency: Double?
)
