/*
 * Certificate chains are checked first against the platform's default trust store and, only when
 * that check throws a CertificateException, against a trust manager built from an optional
 * caller-supplied KeyStore. Without a store, the behaviour matches the default trust manager
 * alone. Accepted issuers are both sets joined, with the default ones first.
 */
package com.valsafen.android.internal.network2

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

@SuppressLint("CustomX509TrustManager")
internal class CombinedTrustManager (store: KeyStore? = null) : X509TrustManager {
    companion object {
        /**
         * A null store gives the platform default trust anchors; a KeyStoreException is thrown if
         * the factory yields no X509TrustManager.
         */
        fun createTrustManager(store: KeyStore?): X509TrustManager {
            return TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).also {
                it.init(store)
            }.trustManagers.firstOrNull {
                it is X509TrustManager
            } as X509TrustManager? ?: throw KeyStoreException("Unable to create trustmanager")
        }
    }

    private val defaultTrustManager: X509TrustManager = createTrustManager(null)

    private val customTrustManager: X509TrustManager? = store?.let { createTrustManager(it) }

    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        try {
            defaultTrustManager.checkClientTrusted(chain, authType)
        } catch (e: CertificateException) {
            // Without a custom manager the original default failure is rethrown; if the custom
            // check also fails, its exception propagates instead.
            customTrustManager?.checkClientTrusted(chain, authType) ?: throw e
        }
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        try {
            defaultTrustManager.checkServerTrusted(chain, authType)
        } catch (e: CertificateException) {
            customTrustManager?.checkServerTrusted(chain, authType) ?: throw e
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        val defaultIssuers = defaultTrustManager.acceptedIssuers
        return customTrustManager?.let {
            defaultIssuers + it.acceptedIssuers
        } ?: defaultIssuers
    }
}
