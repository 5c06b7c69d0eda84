package com.valsafen.android.internal.network2

import android.util.Log
import java.net.CookieHandler
import java.net.URI

/**
 * Read any existing cookies against the request URL from,
 * the [CookieHandler].
 *
 * @receiver [CookieHandler] used to read cookies from.
 * @param uri The request URL to read cookies for.
 * @param headers the request headers passed to the [CookieHandler]
 * @return Joined cookies to be used in a "Cookie" request header.
 */
fun CookieHandler.getCookieHeader(uri: URI, headers: Map<String, List<String>>): String? {
    // If the handler throws, the map stays empty and the result is null, the same as when there is
    // no "Cookie" entry.
    var map = emptyMap<String, List<String>>()
    try {
        map = get(uri, headers)
    } catch (ioException: Exception) {
        Log.w("THEO_HTTP", "Failed to read cookies from CookieHandler", ioException)
    }
    // Each value is followed by "; ", so ["a=1", "b=2"] builds "a=1; b=2; " before the last
    // separator is dropped; an empty list (no cookies for the URL) gives null.
    val cookies = map["Cookie"]?.takeIf { it.isNotEmpty() }?.let {
        buildString {
            it.forEach { cookie ->
                append("$cookie; ")
            }
            setLength(length - 2)
        }
    }
    return cookies
}

/**
 * Stores any received cookies into the [CookieHandler].
 *
 * @receiver [CookieHandler] used to store cookies in.
 * @param uri The request URL the cookies were received for.
 * @param headers The response headers, contains "Set-Cookie"-entries.
 */
fun CookieHandler.storeCookiesFromHeaders(uri: URI, headers: Map<String, List<String>>) {
    // Deliver the cookies
    try {
        // Failures are logged and swallowed, so a cookie error never interrupts handling of the
        // response.
        put(uri, headers)
    } catch (ioException: Exception) {
        Log.w("THEO_HTTP", "Failed to store cookies in CookieHandler", ioException)
    }
}
