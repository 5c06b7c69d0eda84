/*
 * Holds the log tag and the key-system UUID that DrmSupportChecker always rejects; the UUID is
 * parsed once, on first use, without locking.
 */
@file:JvmName("DrmSupportCheckerKt")

package com.valsafen.android.core.player.drm

import java.util.UUID

internal const val TAG = "DrmSupportChecker"

internal val playReadyUuid by lazy(LazyThreadSafetyMode.NONE) {
  UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95")
}
