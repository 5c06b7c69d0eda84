package com.valsafen.android.api.source.ssai.dai

import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.StreamType

/**
 * A live Google DAI stream.
 */
open class GoogleDaiLiveConfiguration : GoogleDaiConfiguration(StreamType.LIVE)
