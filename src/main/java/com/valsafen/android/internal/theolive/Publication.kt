/*
 * Describes a publication channel whose url is its first endpoint's src. mapToDistribution
 * converts it into a Distribution.
 */
package com.valsafen.android.internal.theolive

import com.valsafen.android.api.player.theolive.Channel

internal data class Publication(
    override val id: String,
    override val name: String,
    val mode: Caption,
    val deleted: Boolean?,
    val endpoints: List<EndpointV1>,
    val insights: ChannelInsights?,
    val maxMobileBitrate: Int?,
    val customization: PublicationCustomization?

) : Channel {
    /**
     * Null when endpoints is empty. Unlike Distribution.url, hlsSrc is never used as a fallback
     * here.
     */
    override val url: String?
        get() = endpoints.firstOrNull()?.src
}
