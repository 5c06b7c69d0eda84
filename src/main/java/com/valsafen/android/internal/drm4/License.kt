/*
 * Bridges Media3's DRM types and the library's content-protection API. One group of functions maps
 * identifiers: a DRM scheme UUID to a `KeySystemId`, a `KeySystemId` to the request subtype used
 * to tag license or certificate requests, a `KeySystemId` to its per-system configuration, and a
 * `RequestMethod` to an integer code. A second group turns the callback-style
 * `LicenseResponseCallback` and `LicenseRequestCallback` into suspending calls. Each of these
 * resumes the coroutine from whichever callback method is invoked first. Failures can be wrapped
 * as a `MediaDrmCallbackException` so they pass through Media3's DRM callback path.
 */
package com.valsafen.android.internal.drm4

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import com.google.common.collect.ImmutableMap
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.LicenseResponseCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.RequestMethod
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.KeySystemConfiguration
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal fun UUID.toKeySystemId(): KeySystemId? = when (this) {
  C.WIDEVINE_UUID -> KeySystemId.WIDEVINE
  C.PLAYREADY_UUID -> KeySystemId.PLAYREADY
  C.CLEARKEY_UUID -> KeySystemId.CLEAR_KEY
  // The common PSSH scheme is treated as ClearKey, so both UUIDs give the same ID; any other UUID
  // gives null.
  C.COMMON_PSSH_UUID -> KeySystemId.CLEAR_KEY
  else -> null
}

/**
 * Suspends until `action` calls `respond` or `error` on the supplied callback. Calling a second
 * method afterwards makes `resume` throw `IllegalStateException`. Calling neither leaves the
 * caller suspended.
 */
internal suspend fun awaitLicense(action: (LicenseResponseCallback) -> Unit): ByteArray =
  suspendCoroutine { cont ->
    action(object : LicenseResponseCallback {
      override fun error(exception: Throwable) {
        cont.resumeWithException(exception)
      }

      override fun respond(license: ByteArray) {
        cont.resume(license)
      }
    })
  }

/**
 * Like `awaitLicense`, but the integration may also answer with a modified `Request` instead of a
 * license. The two outcomes are told apart by the `LicenseResult` subtype.
 */
internal suspend fun awaitLicenseRequest(action: (LicenseRequestCallback) -> Unit): LicenseResult =
  suspendCoroutine { cont ->
    action(object : LicenseRequestCallback {
      override fun error(exception: Throwable) {
        cont.resumeWithException(exception)
      }

      override fun request(request: Request) {
        cont.resume(LicenseResult.RequestResult(request))
      }

      override fun respond(license: ByteArray) {
        cont.resume(LicenseResult.ResponseResult(license))
      }
    })
  }

/**
 * Media3 expects DRM callback failures as `MediaDrmCallbackException`. No real request exists
 * here, so the exception carries an empty URI, no response headers, zero bytes loaded and the
 * original throwable as its cause.
 */
internal fun Throwable.toDrmCallbackException(): MediaDrmCallbackException {
  val emptyUri = Uri.EMPTY
  return MediaDrmCallbackException(
    DataSpec.Builder().setUri(emptyUri).build(),
    emptyUri,
    ImmutableMap.of(),
    0,
    this,
  )
}

internal fun KeySystemId.toLicenseSubType(): RequestSubType = when (this) {
  KeySystemId.WIDEVINE -> RequestSubType.WIDEVINE_LICENSE
  KeySystemId.PLAYREADY -> RequestSubType.PLAYREADY_LICENSE
  KeySystemId.CLEAR_KEY -> RequestSubType.CLEARKEY_LICENSE
  else -> RequestSubType.UNKNOWN
}

internal fun DRMConfiguration.getKeySystemConfiguration(id: KeySystemId): KeySystemConfiguration? =
  when (id) {
    KeySystemId.WIDEVINE -> widevine
    KeySystemId.PLAYREADY -> playready
    KeySystemId.CLEAR_KEY -> clearkey
    else -> null
  }

/**
 * Only Widevine has a certificate subtype; every other key system falls back to `UNKNOWN`.
 */
internal fun KeySystemId.toCertificateSubType(): RequestSubType = when (this) {
  KeySystemId.WIDEVINE -> RequestSubType.WIDEVINE_CERTIFICATE
  else -> RequestSubType.UNKNOWN
}

/**
 * Any method other than GET, POST or HEAD gets the same code as POST (2).
 */
internal fun RequestMethod.toHttpMethodCode(): Int = when (this) {
  RequestMethod.GET -> 1
  RequestMethod.POST -> 2
  RequestMethod.HEAD -> 3
  else -> 2
}
