package com.valsafen.android.internal.network2

import java.security.KeyStore
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * The host name check for the player's HTTPS connections: the platform's.
 */
internal val hostNameVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

/**
 * The TLS context of the player's HTTPS connections, trusting the platform's certificates and
 * those of an optional extra key store. Built once and shared.
 */
internal object SSLContextProvider {
    private var shared: SSLContext? = null

    @Synchronized
    fun getSharedInstance(store: KeyStore?): SSLContext? {
        shared?.let { return it }
        return try {
            SSLContext.getInstance("TLS").apply {
                init(null, arrayOf(CombinedTrustManager(store)), null)
            }.also { shared = it }
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * One value per header: the status line (null key) is left out and repeated headers are joined
 * with ", ".
 */
internal fun Map<String?, List<String>>.toSingleValueMap(): Map<String, String> =
    entries.filter { it.key != null }.associate { it.key!! to it.value.joinToString(", ") }
