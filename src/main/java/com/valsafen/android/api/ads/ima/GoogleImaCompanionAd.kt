package com.valsafen.android.api.ads.ima

import com.google.ads.interactivemedia.v3.api.CompanionAd as ImaCompanionAd
import com.valsafen.android.api.ads.CompanionAd

/**
 * A companion ad of the Google IMA integration, with the IMA companion it stands for.
 */
interface GoogleImaCompanionAd : CompanionAd {
    val imaCompanionAd: ImaCompanionAd
}
