package com.valsafen.android.internal.drm4

import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import com.valsafen.android.api.contentprotection.RequestMethod
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.KeySystemConfiguration
import java.util.UUID

/**
 * The key system a configuration is played with on this device, with its configuration: Widevine
 * when configured, else PlayReady, else ClearKey (also when none is configured).
 */
internal fun DRMConfiguration.findKeySystem(): Pair<UUID, KeySystemConfiguration?> = when {
    widevine != null -> C.WIDEVINE_UUID to widevine
    playready != null -> C.PLAYREADY_UUID to playready
    else -> C.CLEARKEY_UUID to clearkey
}

/**
 * The DataSpec method of a content protection request's method; methods DataSpec has no constant
 * for are sent as POST, like licence requests.
 */
internal fun RequestMethod.toDataSpecHttpMethod(): Int = when (name) {
    "GET" -> DataSpec.HTTP_METHOD_GET
    "HEAD" -> DataSpec.HTTP_METHOD_HEAD
    else -> DataSpec.HTTP_METHOD_POST
}
