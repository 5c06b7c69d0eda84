/*
 * Adapts an IMA UniversalAdId to the player's GoogleImaUniversalAdId interface. The registry and
 * value getters read directly from the wrapped IMA object on every call, with nothing cached.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.UniversalAdId
import com.valsafen.android.api.ads.ima.GoogleImaUniversalAdId

class ImaUniversalAdIdWrapper
/**
 * Wraps a given [com.google.ads.interactivemedia.v3.api.UniversalAdId] into a [GoogleImaUniversalAdId].
 */(private val imaUniversalAdId: UniversalAdId) : GoogleImaUniversalAdId {

    override fun getImaUniversalAdId(): UniversalAdId {
        return imaUniversalAdId
    }

    override fun getUniversalAdIdRegistry(): String {
        return getImaUniversalAdId().adIdRegistry
    }

    override fun getUniversalAdIdValue(): String {
        return getImaUniversalAdId().adIdValue
    }
}
