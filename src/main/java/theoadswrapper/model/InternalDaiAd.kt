package theoadswrapper.model

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.CompanionAd
import com.valsafen.android.api.ads.ima.GoogleImaAd
import com.valsafen.android.api.event.ads.AdIntegrationKind
import model.AdBreakState

/**
 * An ad of a Google DAI ad break; it is filled from the IMA ad when it first plays (state 2).
 */
class InternalDaiAd(val adBreak: AdBreakState) : Ad {
    var daiAd: GoogleImaAd? = null
    var state: Int = 0
    override var id: String = ""
    override var companions: List<CompanionAd> = emptyList()
    override var skipOffset: Int = -1
    override val type: String = "linear"
    override val integration: AdIntegrationKind = AdIntegrationKind.GOOGLE_DAI
    override val customIntegration: String? = null
    override val customData: Any? = null
}
