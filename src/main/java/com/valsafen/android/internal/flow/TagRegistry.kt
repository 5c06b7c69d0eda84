package com.valsafen.android.internal.flow

import com.valsafen.android.api.util.Logger

/**
 * The log tags the SDK knows: those named in [Logger].
 */
internal object TagRegistry {
    fun allTags(): List<String> = listOf(
        Logger.ContentPlayer, Logger.Cache, Logger.CMCD, Logger.Chromecast, Logger.Fullscreen,
        Logger.GoogleDAI, Logger.GoogleIMA, Logger.HTTP, Logger.License, Logger.MediaTailor,
        Logger.Millicast, Logger.PictureInPicture, Logger.THEOAds, Logger.TheoLive,
    )
}
