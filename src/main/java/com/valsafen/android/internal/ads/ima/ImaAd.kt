/*
 * Presents an IMA SDK ad through the player's GoogleImaAd interface. Most properties read straight
 * through to the wrapped ad on every access, while companion and universal-ad-id wrappers are
 * built once and cached. The ad keeps a reference to its break and to the integration kind it came
 * from.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.CompanionAd
import com.valsafen.android.api.ads.UniversalAdId
import com.valsafen.android.api.ads.ima.GoogleImaAd
import com.valsafen.android.api.event.ads.AdIntegrationKind

class ImaAd(override val imaAd: Ad, override val adBreak: ImaAdBreak, override val integration: AdIntegrationKind) : GoogleImaAd {
    /**
     * The custom fields are always null for ads from IMA.
     */
    override val customData: Any? = null
    override val customIntegration: String? = null

    override val id: String
        get() = imaAd.adId

    override val type: String
        get() = if (imaAd.isLinear) "linear" else "nonlinear"

    override val skipOffset: Int
        get() = imaAd.skipTimeOffset.toInt()

    /**
     * Wrappers are made on first read and the same list is returned afterwards.
     */
    private val companionsLazy: Lazy<List<ImaCompanionAd>> = lazy {
        imaAd.companionAds.map { ImaCompanionAd(it) }
    }

    override val companions: List<CompanionAd>
        get() = companionsLazy.value

    override val vastMediaBitrate: Int
        get() = imaAd.vastMediaBitrate

    override val traffickingParameters: String
        get() = imaAd.traffickingParameters

    override val creativeId: String?
        get() = imaAd.creativeId

    private val universalAdIdsLazy: Lazy<List<ImaUniversalAdIdWrapper>> = lazy {
        imaAd.universalAdIds.map { ImaUniversalAdIdWrapper(it) }
    }

    override val universalAdIds: List<UniversalAdId>
        get() = universalAdIdsLazy.value

    override val adSystem: String
        get() = imaAd.adSystem

    override val wrapperCreativeIds: List<String>
        get() = imaAd.adWrapperCreativeIds.toList()

    override val wrapperAdSystems: List<String>
        get() = imaAd.adWrapperSystems.toList()

    override val wrapperAdIds: List<String>
        get() = imaAd.adWrapperIds.toList()

}
