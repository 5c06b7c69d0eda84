package com.valsafen.android.internal.drm

import android.media.MediaDrm

/**
 * The name a key status has in the core (the EME key status names); null for codes without one.
 */
internal fun statusToString(statusCode: Int): String? = when (statusCode) {
    MediaDrm.KeyStatus.STATUS_USABLE -> "usable"
    MediaDrm.KeyStatus.STATUS_EXPIRED -> "expired"
    MediaDrm.KeyStatus.STATUS_OUTPUT_NOT_ALLOWED -> "output-restricted"
    MediaDrm.KeyStatus.STATUS_PENDING -> "status-pending"
    MediaDrm.KeyStatus.STATUS_INTERNAL_ERROR -> "internal-error"
    else -> null
}
