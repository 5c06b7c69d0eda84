package com.valsafen.android.api.ads.ima

import com.google.ads.interactivemedia.v3.api.Ad as ImaAd
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.UniversalAdId

/**
 * An ad of the Google IMA integration, with the IMA ad it stands for.
 */
interface GoogleImaAd : Ad {
    val imaAd: ImaAd
    val adBreak: GoogleImaAdBreak
    val vastMediaBitrate: Int
    val traffickingParameters: String
    val creativeId: String?
    val universalAdIds: List<UniversalAdId>
    val adSystem: String
    val wrapperCreativeIds: List<String>
    val wrapperAdSystems: List<String>
    val wrapperAdIds: List<String>
}
