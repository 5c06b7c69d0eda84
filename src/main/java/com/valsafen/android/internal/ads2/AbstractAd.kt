/*
 * Holds the state shared by custom-integration ads: values applied from an AdInit through update,
 * the owning break, and the mutable played and progress fields. Subclasses call update from their
 * own init and extend it with their own fields.
 */
package com.valsafen.android.internal.ads2

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.ads.CompanionAd
import com.valsafen.android.api.event.ads.AdIntegrationKind

/**
 * @see com.valsafen.android.api.ads.Ad
 */
abstract class AbstractAd constructor(
    override val customIntegration: String,
    val adBreak: AdBreakImpl
) : Ad {

    /**
     * Stays empty until an update supplies a non-null id.
     */
    final override var id: String = ""
        private set

    /**
     * Stays -1 until an update supplies a skip offset.
     */
    final override var skipOffset: Int = -1
        private set

    override val integration: AdIntegrationKind
        get() = AdIntegrationKind.CUSTOM

    final override var customData: Any? = null
        private set

    override val companions: List<CompanionAd>
        get() = _companions

    abstract override val type: String

    var played: Boolean = false

    var progress: Double = 0.0

    private val _companions = mutableListOf<CompanionAd>()

    /**
     * Applies only the non-null fields of props, so a partial AdInit leaves earlier values
     * untouched.
     */
    open fun update(props: AdInit) {
        props.id?.let { id = it }
        props.skipOffset?.let { skipOffset = it.toInt() }
        props.customData?.let { customData = it }
    }
}
