/*
 * A mutable result carrier; the builder sets type plus either request or license.
 */
package com.valsafen.android.core.player.drm

data class LicenseOrRequest(
    var license: String? = null,
    var request: String? = null,
    var error: String? = null,
    var type: String? = null
)
