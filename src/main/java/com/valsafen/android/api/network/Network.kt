package com.valsafen.android.api.network

import com.valsafen.android.api.network.http.HTTPInterceptor

/**
 * The network of a player, whose requests and responses interceptors may change.
 */
interface Network {
    fun addHTTPInterceptor(interceptor: HTTPInterceptor)

    fun removeHTTPInterceptor(interceptor: HTTPInterceptor)
}
