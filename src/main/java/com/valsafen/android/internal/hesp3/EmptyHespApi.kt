/*
 * Implements HespApi with no stream behind it: listeners are ignored, the manifest is always null,
 * isLive is always false and goLive does nothing.
 */
package com.valsafen.android.internal.hesp3

import com.valsafen.android.api.hesp.HespApi
import org.json.JSONObject

class EmptyHespApi : HespApi {
    override fun addEventListener(eventListener: HespApi.EventListener) {
        // No-op
    }

    override fun removeEventListener(eventListener: HespApi.EventListener) {
        // No-op
    }

    override fun getManifest(): JSONObject? {
        return null
    }

    override fun isLive(): Boolean {
        return false
    }

    override fun goLive() {
        // No-op
    }
}
