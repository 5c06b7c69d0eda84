package com.valsafen.android.api.source.ssai.dai

import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.StreamType

/**
 * An on-demand Google DAI stream.
 */
open class GoogleDaiVodConfiguration : GoogleDaiConfiguration(StreamType.VOD)
