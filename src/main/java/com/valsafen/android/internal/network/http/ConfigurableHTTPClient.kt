/*
 * HTTP client whose Options hold one engine flag, off by default, and can be reassigned.
 */
package com.valsafen.android.internal.network.http

interface ConfigurableHTTPClient : HTTPClient {
    data class Options(
        val useHttpEngine: Boolean = false,
    )

    var options: Options
}
