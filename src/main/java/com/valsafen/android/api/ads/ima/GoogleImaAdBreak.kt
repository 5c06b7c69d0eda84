package com.valsafen.android.api.ads.ima

import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.valsafen.android.api.ads.AdBreak

/**
 * An ad break of the Google IMA integration, with the IMA pod it stands for.
 */
interface GoogleImaAdBreak : AdBreak {
    val imaAdPodInfo: AdPodInfo?
}
