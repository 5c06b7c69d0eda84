package model

import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.ads.AdIntegrationKind

/**
 * An ad break of a Google DAI stream as the ads wrapper follows it: its ads (filled when the
 * break starts), the IMA pod it maps to and whether it has been played.
 */
class AdBreakState(
    override val maxDuration: Int,
    override var maxRemainingDuration: Double,
    override val timeOffset: Int,
    var adPodInfo: AdPodInfo?
) : AdBreak {
    override val ads: MutableList<Ad> = mutableListOf()
    var played: Boolean = false
    override val integration: AdIntegrationKind = AdIntegrationKind.GOOGLE_DAI
    override val customIntegration: String? = null
    override val customData: Any? = null
}
