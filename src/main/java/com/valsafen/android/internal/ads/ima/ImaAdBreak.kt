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
    override val ads: ArrayList<ImaAd?> = ArrayList()

    /**
     * Stores the ad pod info and reserves an empty slot in ads for each ad of the pod.
     */
    fun initAdPodInfo(adPodInfo: AdPodInfo) {
        // Each call appends totalAds more null slots, so a second call doubles the list.
        imaAdPodInfo = adPodInfo
        for (i in 0 until adPodInfo.totalAds) {
            ads.add(null)
        }
    }

    /**
     * index must be below the number of slots reserved by initAdPodInfo, or the assignment throws
     * IndexOutOfBoundsException.
     */
    fun setAdAt(index:Int,ad: ImaAd){
        ads[index] = ad
    }

    override val maxDuration: Int
        get() = imaAdPodInfo?.maxDuration?.toInt() ?: -1
    override val maxRemainingDuration: Double
        get() = -1.0
}
