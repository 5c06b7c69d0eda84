/*
 * Implements a non-linear custom ad, adding click-through and resource URI strings to the shared
 * ad state. Both strings stay empty until an AdInit supplies them.
 */
package com.valsafen.android.internal.ads2

import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.ads.NonLinearAd

/**
 * @see com.valsafen.android.api.ads.NonLinearAd
 */
class NonLinearAdImpl(
    integration: String,
    adBreak: AdBreakImpl,
    props: AdInit
) : AbstractAd(integration, adBreak), NonLinearAd {

    override val type: String
        get() = "nonlinear"

    override val clickThrough: String
        get() = _clickThrough

    override val resourceURI: String
        get() = _resourceURI

    private var _clickThrough: String = ""
    private var _resourceURI: String = ""

    init {
        update(props)
    }

    /**
     * Runs the base update first; null fields in props leave the current strings unchanged.
     */
    override fun update(props: AdInit) {
        super.update(props)
        props.clickThrough?.let { _clickThrough = it }
        props.resourceURI?.let { _resourceURI = it }
    }

}
