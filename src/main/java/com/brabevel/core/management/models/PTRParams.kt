/*
 * Carries the launch settings a caller hands to the SDK: client identifier, license key, base URL,
 * optional launch extras and mutable fields such as language, persona choice and log level. An
 * instance built from a Uri has empty strings for the three core values, and equality then
 * compares only the Uri. Parceling keeps just five strings, so the other fields come back at their
 * defaults after a round trip.
 */
package com.brabevel.core.management.models

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog

class PTRParams(
        val clientIdentifier: String,
        val licenseKey: String,
        val baseUrl: String,
        val analyticsCustomLaunchParams: Map<String, String> = mapOf()) : Parcelable {

    var personaSelectionCallback: ((List<Persona>) -> String?)? = null
    /**
     * Only the Uri constructor sets this; otherwise it stays Uri.EMPTY, whose blank string form
     * makes equals compare the plain fields.
     */
    var uri: Uri = Uri.EMPTY
        private set
    var language: String = ""
    var tokenExchangeServiceUrl: String? = null
    var logLevel: Plog.LogLevel = Plog.LogLevel.VERBOSE
    var personaId: String = ""

    constructor(uri: Uri) : this("", "", "") {
        this.uri = uri
    }

    /**
     * Reads strings in the same order writeToParcel writes them; a missing string becomes "" for
     * the non-null fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "") {
        language = parcel.readString() ?: ""
        tokenExchangeServiceUrl = parcel.readString()
    }

    override fun describeContents() = 0

    /**
     * WARNING: once 'uri' field is populated, all other fields are ignored.
     * Do not populate 'uri' until you are 100% willing to only use 'uri' field
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other?.javaClass != PTRParams::class.java) return false

        other as PTRParams

        // A non-blank Uri makes the Uri the only thing compared, so two Uri-based instances with
        // different keys are still equal.
        return if (uri.toString().isNotBlank()) {
            this.uri == other.uri
        } else {
            if (this.baseUrl != other.baseUrl) return false
            if (this.clientIdentifier != other.clientIdentifier) return false
            if (this.licenseKey != other.licenseKey) return false
            if (this.language != other.language) return false
            true
        }
    }

    fun getPreferredLanguage(context: Context): String {
        // An empty language falls back to the system language code from Pointr, so "" means "use
        // the device setting".
        return language.takeIf { it.isNotEmpty() } ?: Pointr.getSystemLanguageCode(context)
    }

    override fun hashCode(): Int {
        // Mixes licenseKey, baseUrl, clientIdentifier and uri with the usual 31 multiplier.
        var result = licenseKey.hashCode()
        result = 31 * result + baseUrl.hashCode()
        result = 31 * result + clientIdentifier.hashCode()
        result = 31 * result + uri.hashCode()
        return result
    }

    override fun toString(): String {
        return "PTRParams(clientIdentifier='$clientIdentifier', licenseKey='$licenseKey', baseUrl='$baseUrl', uri='$uri', logLevel='${logLevel.name}')"
    }

    /**
     * Order here must match the Parcel constructor; the Uri, log level, persona fields and
     * analytics map are not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clientIdentifier)
        parcel.writeString(licenseKey)
        parcel.writeString(baseUrl)
        parcel.writeString(language)
        parcel.writeString(tokenExchangeServiceUrl)
    }

    companion object CREATOR : Parcelable.Creator<PTRParams> {
        override fun createFromParcel(parcel: Parcel): PTRParams {
            return PTRParams(parcel)
        }

        override fun newArray(size: Int): Array<PTRParams?> {
            return arrayOfNulls(size)
        }
    }
}
