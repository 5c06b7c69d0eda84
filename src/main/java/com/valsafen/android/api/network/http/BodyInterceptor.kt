/*
 * Maps a whole body to a replacement byte array, suspending until it is ready.
 */
package com.valsafen.android.api.network.http

interface BodyInterceptor {
    suspend fun onBody(body: ByteArray): ByteArray
}
