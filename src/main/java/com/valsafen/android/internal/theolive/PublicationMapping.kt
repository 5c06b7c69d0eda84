/*
 * Converts a Publication into a Distribution, turning each EndpointV1 into an Endpoint.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.theolive.Endpoint

/**
 * A null deleted becomes false. The result's targetLatency and parameters are always null, and
 * mode, insights and customization are dropped.
 */
internal fun Publication.mapToDistribution(): Distribution {
    return Distribution(
        id = id,
        name = name,
        deleted = deleted ?: false,
        maxMobileBitrate = maxMobileBitrate,
        endpoints = endpoints.map {
            // Arguments are positional: src and hlsSrc, three nulls, weight, the constant 1,
            // contentProtection, and a final null.
            Endpoint(
                it.src,
                it.hlsSrc,
                null,
                null,
                null,
                it.weight,
                1,
                it.contentProtection,
                null
            )
        },
        targetLatency = null,
        parameters = null
    )
}
