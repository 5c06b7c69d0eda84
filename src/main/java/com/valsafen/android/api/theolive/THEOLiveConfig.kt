/*
 * Exposes session, analytics and discovery settings. Its builder's setters change the builder and
 * return it, so calls can be chained before build.
 */
package com.valsafen.android.api.theolive

import com.valsafen.android.internal.theolive.model.THEOLiveConfigImpl

interface THEOLiveConfig {
    val externalSessionId: String?
    val analyticsDisabled: Boolean
    val discoveryUrl: String?

    class Builder(
        private var externalSessionId: String? = null,
        private var analyticsDisabled: Boolean = false,
        private var discoveryUrl: String? = null,
    ) {

        fun externalSessionId(sessionId: String) = apply {
            this.externalSessionId = sessionId
        }

        fun discoveryUrl(url: String) = apply {
            this.discoveryUrl = url
        }

        // Returns the concrete implementation type, not the interface. Values never set keep the
        // constructor defaults of null or false.
        fun build(): THEOLiveConfigImpl {
            return THEOLiveConfigImpl(
                externalSessionId,
                analyticsDisabled,
                discoveryUrl
            )
        }
    }
}
