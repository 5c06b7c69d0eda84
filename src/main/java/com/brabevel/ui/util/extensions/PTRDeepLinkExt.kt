/*
 * Strips the scheme from deep-link URLs and checks that a deep link carries both required query
 * parameters, returning a ready-made UI error when it does not.
 */
package com.brabevel.ui.util.extensions

import android.net.Uri
import com.brabevel.core.management.models.deeplink.PTRDeepLink
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.ui.R

fun stripDeepLinkUrl(deepLinkUrl: String): String {
    // Drop the scheme part ("scheme://") when the url has one
    if (deepLinkUrl.isEmpty()) return deepLinkUrl
    val pref = deepLinkUrl.split("://", limit = 2)
    var modUrl = deepLinkUrl

    if (pref.size >= 2) {
        modUrl = pref[1]
    }

    return modUrl
}

fun PTRDeepLink.Companion.validateDeepLink(url: String): PTRUIError? {
    val uri = Uri.parse(url)
    val missingTagT = uri.getQueryParameter("t").isNullOrBlank()
    val missingTagS = uri.getQueryParameter("s").isNullOrBlank()

    if (!missingTagT && !missingTagS) {
        return null
    }

    return PTRUIError(ErrorCause.QrCodeNotComplete).apply {
        errorIntent = ErrorIntent.PERFORM_QR_CODE_OPERATIONS
        titleStringId = R.string.incompatible_qr_title
        messageStringId = R.string.incompatible_qr_message
    }
}
