/*
 * Registers content-protection integration factories under string ids, builds one integration per
 * id from a JSON DRM configuration, and routes certificate and license traffic to the integration
 * stored under that id. Calls for an id must come in order: add, then build, then any of the four
 * on* calls. Each on* call parses its JSON, wraps the caller's callback in an adapter, and reports
 * the outcome as a fresh LicenseOrRequest whose type says whether it carries a JSON request or a
 * Base64 payload.
 */
package com.valsafen.android.core.player.drm

import android.util.Base64
import com.valsafen.android.api.contentprotection.CertificateRequestCallback
import com.valsafen.android.api.contentprotection.CertificateResponseCallback
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.LicenseResponseCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

/**
 * The [NativeContentProtectionIntegrationBuilder] is responsible for:
 * - building and storing [ContentProtectionIntegration] instances
 * - receiving callbacks and forwarding them to existing [ContentProtectionIntegration] instances
 *   referenced by the same id
 */
class NativeContentProtectionIntegrationBuilder private constructor() {
  /**
   * A later add with the same id replaces the earlier factory; neither map ever removes entries.
   */
  private val keyToFactory = mutableMapOf<String, ContentProtectionIntegrationFactory>()

  /**
   * Only build fills this map; the on* methods look integrations up here and never create them.
   */
  private val keyToIntegration = mutableMapOf<String, ContentProtectionIntegration>()

  fun add(integrationId: String, cp: ContentProtectionIntegrationFactory) {
    keyToFactory[integrationId] = cp
  }

  /**
   * Rebuilding an id replaces its stored integration. Any failure, including an id with no factory
   * or an exception from the factory, is rethrown as the same IllegalArgumentException without the
   * original cause.
   */
  fun build(integrationId: String, configuration: String) {
    val factory = keyToFactory[integrationId]

    try {
      val drmConfiguration =
          ValsaFenSerializer.fromJson(configuration, DRMConfiguration::class.java)

      val integration = checkNotNull(factory).build(drmConfiguration)

      keyToIntegration[integrationId] = integration
    } catch (exception: Exception) {
      throw IllegalArgumentException("Could not deserialize DRMConfiguration.")
    }
  }

  fun onCertificateRequest(
      serializedRequest: String,
      id: String,
      callback: Callback<LicenseOrRequest>
  ) {
    val request = ValsaFenSerializer.fromJson(serializedRequest, Request::class.java)
    // One fresh result per call, filled by whichever callback method the integration invokes; type
    // tells the receiver whether request or license holds the payload.
    val licenseOrRequest = LicenseOrRequest()

    val callbackFactory =
        object : CertificateRequestCallback {
          override fun error(exception: Throwable) {
            callback.onError(ErrorCode.CONTENT_PROTECTION_LICENSE_ERROR, exception.message)
          }

          override fun request(request: Request) {
            licenseOrRequest.type = TYPE_REQUEST
            licenseOrRequest.request = ValsaFenSerializer.toJson(request)
            callback.onSuccess(licenseOrRequest)
          }

          override fun respond(license: ByteArray) {
            licenseOrRequest.type = TYPE_CERTIFICATE
            // Base64.DEFAULT wraps its output: a 100-byte certificate becomes 136 characters,
            // split into lines of 76 and 60 characters, each ending in a newline.
            licenseOrRequest.license = Base64.encodeToString(license, Base64.DEFAULT)
            callback.onSuccess(licenseOrRequest)
          }
        }

    // Parsing and this lookup run outside any try, so malformed JSON or an id never built throws
    // to the caller instead of reaching callback.onError.
    keyToIntegration[id]!!.onCertificateRequest(request, callbackFactory)
  }

  fun onCertificateResponse(
      serializedResponse: String,
      id: String,
      callback: Callback<LicenseOrRequest>
  ) {
    val response = ValsaFenSerializer.fromJson(serializedResponse, Response::class.java)
    val licenseOrRequest = LicenseOrRequest()

    val callbackFactory =
        object : CertificateResponseCallback {
          // Certificate failures are also reported as CONTENT_PROTECTION_LICENSE_ERROR.
          override fun error(exception: Throwable) {
            callback.onError(ErrorCode.CONTENT_PROTECTION_LICENSE_ERROR, exception.message)
          }

          override fun respond(license: ByteArray) {
            licenseOrRequest.type = TYPE_CERTIFICATE
            licenseOrRequest.license = Base64.encodeToString(license, Base64.DEFAULT)
            callback.onSuccess(licenseOrRequest)
          }
        }

    keyToIntegration[id]!!.onCertificateResponse(response, callbackFactory)
  }

  /**
   * Same flow as onCertificateRequest, except that a direct answer is tagged TYPE_LICENSE.
   */
  fun onLicenseRequest(serializedRequest: String, id: String, callback: Callback<LicenseOrRequest>) {
    val request = ValsaFenSerializer.fromJson(serializedRequest, Request::class.java)
    val licenseOrRequest = LicenseOrRequest()

    val callbackFactory =
        object : LicenseRequestCallback {
          override fun error(exception: Throwable) {
            callback.onError(ErrorCode.CONTENT_PROTECTION_LICENSE_ERROR, exception.message)
          }

          override fun request(request: Request) {
            licenseOrRequest.type = TYPE_REQUEST
            licenseOrRequest.request = ValsaFenSerializer.toJson(request)
            callback.onSuccess(licenseOrRequest)
          }

          override fun respond(license: ByteArray) {
            licenseOrRequest.type = TYPE_LICENSE
            licenseOrRequest.license = Base64.encodeToString(license, Base64.DEFAULT)
            callback.onSuccess(licenseOrRequest)
          }
        }

    keyToIntegration[id]!!.onLicenseRequest(request, callbackFactory)
  }

  /**
   * Response adapters can only respond or fail, so the result here is never of TYPE_REQUEST.
   */
  fun onLicenseResponse(serializedResponse: String, id: String, callback: Callback<LicenseOrRequest>) {
    val response = ValsaFenSerializer.fromJson(serializedResponse, Response::class.java)
    val licenseOrRequest = LicenseOrRequest()

    val callbackFactory =
        object : LicenseResponseCallback {
          override fun error(exception: Throwable) {
            callback.onError(ErrorCode.CONTENT_PROTECTION_LICENSE_ERROR, exception.message)
          }

          override fun respond(license: ByteArray) {
            licenseOrRequest.type = TYPE_LICENSE
            licenseOrRequest.license = Base64.encodeToString(license, Base64.DEFAULT)
            callback.onSuccess(licenseOrRequest)
          }
        }

    keyToIntegration[id]!!.onLicenseResponse(response, callbackFactory)
  }

  companion object {
    /**
     * The singleton instance of [NativeContentProtectionIntegrationBuilder], the same instance for
     * the entire duration of the app.
     */
    @JvmStatic
    val instance: NativeContentProtectionIntegrationBuilder by lazy {
      // The default lazy mode synchronizes the first access, so concurrent callers share one
      // instance, and the private constructor makes this the only way to get one.
      NativeContentProtectionIntegrationBuilder()
    }
  }
}
