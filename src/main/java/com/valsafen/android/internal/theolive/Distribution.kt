/*
 * Describes a channel built from a list of endpoints. Its url is the first endpoint's HESP source,
 * or that endpoint's HLS source when the HESP one is null.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.player.theolive.Channel
import com.valsafen.android.api.theolive.Endpoint

internal data class Distribution(
    override val id: String,
    override val name: String,
    val deleted: Boolean,
    val targetLatency: Double?,
    val maxMobileBitrate: Int?,
    val endpoints: List<Endpoint>,
    val parameters: Map<String, String>?
) : Channel {
    /**
     * An empty endpoints list gives null. A first endpoint with neither source also gives null,
     * because later endpoints are never consulted.
     */
    override val url: String?
        get() = endpoints.firstOrNull()?.let { it.hespSrc ?: it.hlsSrc }
}
