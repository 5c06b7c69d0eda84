package com.valsafen.android.internal.settings

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import com.valsafen.android.api.settings.DecoderType
import com.valsafen.android.api.settings.PlaybackSettings

/**
 * Playback settings shared by all players; decoders are the device's, as media3 lists them.
 */
internal class PlaybackSettingsImpl : PlaybackSettings {
    override fun getDecoderName(decoderType: DecoderType, mimeType: String, secure: Boolean): String? {
        return try {
            MediaCodecUtil.getDecoderInfo(mimeType, secure, false)?.name
        } catch (e: MediaCodecUtil.DecoderQueryException) {
            null
        }
    }
}
