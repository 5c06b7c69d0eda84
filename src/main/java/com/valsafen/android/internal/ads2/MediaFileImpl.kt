package com.valsafen.android.internal.ads2

import com.valsafen.android.api.ads.MediaFile

/**
 * @see com.valsafen.android.api.ads.MediaFile
 */
class MediaFileImpl(
    override val resourceURI: String,
    override val type: String,
    override var delivery: String,
    override var width: Int,
    override var height: Int
) : MediaFile
