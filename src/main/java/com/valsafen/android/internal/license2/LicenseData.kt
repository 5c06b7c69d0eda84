/*
 * License payload that Gson reads from snake_case JSON fields, with factories for a default
 * license, a wildcard license and a decoded license. createFromEncoded decodes the text with
 * PayloadEncoder.http, parses it with Gson and rejects bad data with LicenseException; encode runs
 * the same path in reverse. isAboutToExpire compares the expiration date with now plus a fixed
 * lead time plus a random offset, which is drawn once when the companion object is initialized.
 */
package com.valsafen.android.internal.license2

import com.google.gson.annotations.SerializedName
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.internal.flow.PayloadEncoder
import com.valsafen.android.internal.flow.jsonStringifyAscii
import java.util.Random

internal data class LicenseData (
    @SerializedName("key")
    val key: String?,
    @SerializedName("domains_source")
    val domainsSource: List<String>,
    @SerializedName("expiration_date")
    val expirationDate: Long,
    @SerializedName("generation_date")
    val generationDate: Long,
    @SerializedName("customer_id")
    val customerId: String?,
    @SerializedName("sdks")
    val sdks: List<String>,
    @SerializedName("send_impression")
    val sendImpressions: Boolean,
    @SerializedName("features")
    val features: List<String>?
) {
    companion object {
        // Time in milliseconds
        private const val EXPIRATION_TIME_RANGE = 7200000L
        /**
         * A double in [0, 1) scaled to the span 14,399,999 and shifted down by 7,200,000, giving
         * an offset from -7,200,000 ms up to about +7,199,999 ms; toLong truncates toward zero.
         */
        private val IS_ABOUT_TO_EXPIRE_RANGE =
            (Random().nextDouble() * (2 * EXPIRATION_TIME_RANGE - 1) - EXPIRATION_TIME_RANGE).toLong()
        /**
         * 259,200,000 ms is 72 hours.
         */
        private const val EXPIRATION_TIME_IN_MILLIS = 259200000L

        /**
         * With this single domain, checkPlayerLicenseForSource accepts only web sources on that
         * host or its subdomains, and the empty features list makes every feature check INVALID.
         */
        fun createDefaultLicense() : LicenseData {
            return LicenseData(
                key = "android-default",
                domainsSource = listOf("media-host.example"),
                expirationDate = Long.MAX_VALUE,
                generationDate = System.currentTimeMillis(),
                customerId = "",
                sdks = listOf(
                    "android",
                    "androidtv",
                    "firetv",
                ),
                sendImpressions = false,
                features = listOf()
            )
        }

        /**
         * The "*" domain and the full feature id list make every source and every feature check
         * VALID.
         */
        fun createDummyLicense() : LicenseData {
            return LicenseData(
                key = "android-dummy",
                domainsSource = listOf("*"),
                expirationDate = Long.MAX_VALUE,
                generationDate = System.currentTimeMillis(),
                customerId = "",
                sdks = listOf(
                    "android",
                    "androidtv",
                    "firetv",
                ),
                sendImpressions = false,
                features = LicenseFeature.getAllIds()
            )
        }

        /**
         * Malformed JSON gives DECODE_ERROR. A null result, which Gson returns for empty input, or
         * a license failing isValid maps through buildFromErrorCode's else branch to the generic
         * invalid-license message.
         */
        fun createFromEncoded(encoded: String) : LicenseData {
            val json = PayloadEncoder.http.decode(encoded)
            var license: LicenseData? = null
            try {
                license = Gson().fromJson(json, LicenseData::class.java)
            } catch (e: JsonSyntaxException) {
                throw LicenseException(ErrorCode.LICENSE_ERROR, LicenseException.DECODE_ERROR, null)
            }
            if(license == null || !license.isValid()) {
                throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, license)
            }
            return license
        }
    }

    /**
     * Because this property is declared outside the primary constructor, equals, copy and the
     * factories never set or compare it.
     */
    @SerializedName("domains_page")
    val domainsPage: List<String> = listOf("localhost")

    /**
     * An empty customerId passes; only null fails, which is why the factories can use "".
     */
    fun isValid() = !key.isNullOrEmpty() && customerId != null


    val isAboutToExpire: Boolean
        get() {
            // let's take a randomized time range around EXPIRATION_TIME_IN_MILLIS as threshold
            val threshold = System.currentTimeMillis().plus(EXPIRATION_TIME_IN_MILLIS + IS_ABOUT_TO_EXPIRE_RANGE)
            // Example: the license expires in 48 h and the offset is +1 h; the threshold is now
            // plus 73 h, which is at least the expiration, so the result is true.
            return threshold >= expirationDate
        }

    fun encode() : String {
        return PayloadEncoder.http.encode(jsonStringifyAscii(this))
    }

    fun encodeKey() : String {
        // Only the key is encoded, and with PayloadEncoder.local rather than the http encoder used
        // for the full payload.
        return PayloadEncoder.local.encode(key)
    }

    /**
     * Every field is kept except the expiration, which becomes Long.MAX_VALUE so that isNotExpired
     * passes and isAboutToExpire is false; generationDate becomes now.
     */
    fun convertToDummyLicense() : LicenseData {
        return LicenseData(
            key = this.key,
            domainsSource = this.domainsSource,
            expirationDate = Long.MAX_VALUE,
            generationDate = System.currentTimeMillis(),
            customerId = this.customerId,
            sdks = this.sdks,
            sendImpressions = this.sendImpressions,
            features = this.features
        )
    }
}
