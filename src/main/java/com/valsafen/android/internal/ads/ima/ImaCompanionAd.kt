/*
 * Wraps an IMA companion ad. Only width, height and the resource value are read from it, and the
 * other text fields always return empty strings.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.CompanionAd
import com.valsafen.android.api.ads.ima.GoogleImaCompanionAd

class ImaCompanionAd(override val imaCompanionAd: CompanionAd) : GoogleImaCompanionAd {

    override val type: String
        get() = ""

    override val adSlotId: String
        get() = ""

    override val altText: String
        get() = ""

    override val clickThrough: String
        get() = ""

    override val width: Int
        get() = imaCompanionAd.getWidth()

    override val height: Int
        get() = imaCompanionAd.getHeight()

    /**
     * A null resource value from IMA becomes an empty string, so callers never receive null.
     */
    override val resourceURI: String
        get() = imaCompanionAd.getResourceValue() ?: ""
}
