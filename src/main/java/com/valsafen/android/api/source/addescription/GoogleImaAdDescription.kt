package com.valsafen.android.api.source.addescription

import com.valsafen.android.api.source.AdIntegration

/**
 * An ad scheduled through the Google IMA integration: the ad tag URL and when to play it (a time
 * offset such as "start", "end", "10%" or "00:00:30"; none plays it at the start).
 */
class GoogleImaAdDescription @JvmOverloads constructor(
    val sources: String,
    val timeOffset: String? = null,
) : AdDescription(AdIntegration.GOOGLE_IMA)
