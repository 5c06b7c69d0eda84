/*
 * Persists one bandwidth estimate per kind of network in private shared preferences, keyed by a
 * network class string. Both the getter and setStoredBandwidth look up the current network at call
 * time through currentType. A value written while on LTE is read back only while the device is
 * again on LTE or NR. Wi-Fi, other non-mobile links and unlisted mobile subtypes all share the
 * default key.
 */
package com.valsafen.android.internal.bandwidth

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The last bandwidth estimate, kept on the device per kind of network, so a new player starts
 * from what the previous one measured on the same kind of network.
 */
class BandwidthStorage(context: Context) {
    private val appContext = context.applicationContext
    private val preferences = appContext.getSharedPreferences("valsafen_bandwidth", Context.MODE_PRIVATE)

    /**
     * The stored estimate for the current kind of network, in bits per second; null when none.
     */
    val storedBandwidth: Double?
        get() = currentType().value.let { key ->
            if (preferences.contains(key)) preferences.getFloat(key, 0f).toDouble() else null
        }

    /**
     * The double is stored as a float, so it loses precision; apply() writes to disk
     * asynchronously, but the getter sees the new value at once.
     */
    fun setStoredBandwidth(bandwidth: Double) {
        preferences.edit().putFloat(currentType().value, bandwidth.toFloat()).apply()
    }

    @Suppress("DEPRECATION")
    private fun currentType(): NetworkEffectiveType {
        val connectivity = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // No connectivity service or no active network gives the default key, as does any
        // non-mobile type below.
        val info = connectivity?.activeNetworkInfo ?: return NetworkEffectiveType.EFFECTIVE_TYPE_DEFAULT
        if (info.type != ConnectivityManager.TYPE_MOBILE) return NetworkEffectiveType.EFFECTIVE_TYPE_DEFAULT
        return when (info.subtype) {
            // Mobile subtypes are grouped into effective-type classes; any subtype not listed
            // falls back to default.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR -> NetworkEffectiveType.EFFECTIVE_TYPE_4G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B -> NetworkEffectiveType.EFFECTIVE_TYPE_3G
            TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS -> NetworkEffectiveType.EFFECTIVE_TYPE_2G
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkEffectiveType.EFFECTIVE_TYPE_SLOW2G
            else -> NetworkEffectiveType.EFFECTIVE_TYPE_DEFAULT
        }
    }

    /**
     * Each constant's value matches its serial name and is used as the preference key.
     */
    @Serializable
    @SerialName("com.valsafen.android.internal.upstream.AvailableBandwidth.NetworkEffectiveType")
    private enum class NetworkEffectiveType(val value: String) {
        @SerialName("4g")
        EFFECTIVE_TYPE_4G("4g"),

        @SerialName("3g")
        EFFECTIVE_TYPE_3G("3g"),

        @SerialName("2g")
        EFFECTIVE_TYPE_2G("2g"),

        @SerialName("slow-2g")
        EFFECTIVE_TYPE_SLOW2G("slow-2g"),

        @SerialName("default")
        EFFECTIVE_TYPE_DEFAULT("default")
    }
}
