package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.valsafen.android.api.ads.ima.GoogleImaAdBreak
import com.valsafen.android.api.event.ads.AdIntegrationKind

class ImaAdBreak(override val timeOffset: Int,
                 override val integration: AdIntegrationKind) : GoogleImaAdBreak {


    override val customData: Any? = null
    override val customIntegration: String? = null

    override var imaAdPodInfo: AdPodInfo? = null
        private set
    private val adSlots: ArrayList<ImaAd?> = ArrayList()

    /**
     * The ads set so far, in pod order; slots not yet set are left out.
     */
    override val ads: List<ImaAd>
        get() = adSlots.filterNotNull()

    /**
     * Stores the ad pod info and reserves an empty slot in adSlots for each ad of the pod.
     */
    fun initAdPodInfo(adPodInfo: AdPodInfo) {
        // Each call appends totalAds more null slots, so a second call doubles the list.
        imaAdPodInfo = adPodInfo
        for (i in 0 until adPodInfo.totalAds) {
            adSlots.add(null)
        }
    }

    /**
     * index must be below the number of slots reserved by initAdPodInfo, or the assignment throws
     * IndexOutOfBoundsException.
     */
    fun setAdAt(index:Int,ad: ImaAd){
        adSlots[index] = ad
    }

    override val maxDuration: Int
        get() = imaAdPodInfo?.maxDuration?.toInt() ?: -1
    override val maxRemainingDuration: Double
        get() = -1.0
}
