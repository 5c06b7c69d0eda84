/*
 * A request that an interceptor may edit until finish runs. Every setter and respondWith call
 * ensureUnlocked, so edits fail once the object is locked. finish locks it and hands the method,
 * URL, headers, body, any stored response and both timeouts to the given InterceptableRequest in a
 * single update call. finish may run only once.
 */
package com.valsafen.android.internal.network2

import com.valsafen.android.api.network.http.CompleteHTTPResponse
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType

import java.net.URL

/**
 * Both timeouts default to 30_000. The four type fields default to UNKNOWN and are vals, so they
 * stay fixed while the other fields can change until finish.
 */
class InterceptableHTTPRequestImpl(
    method: String,
    url: URL,
    headers: Map<String, String>,
    body: ByteArray? = null,

    override val type: RequestType = RequestType.UNKNOWN,
    override val subType: RequestSubType = RequestSubType.UNKNOWN,
    override val mediaType: RequestMediaType = RequestMediaType.UNKNOWN,
    override val responseType: ResponseType = ResponseType.UNKNOWN,

    connectTimeout: Int = 30_000,
    readTimeout: Int = 30_000
) : InterceptableHTTPRequest {

    /**
     * Stays false until finish runs; once true, every setter and respondWith throw.
     */
    private var locked: Boolean = false

    /**
     * Set only by respondWith. If the interceptor never responded, it stays null and that null is
     * passed to update unchanged.
     */
    private var response: CompleteHTTPResponse? = null

    override var method: String = method
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var url: URL = url
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var headers: Map<String, String> = headers
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var body: ByteArray? = body
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var connectTimeout: Int = connectTimeout
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var readTimeout: Int = readTimeout
        set(value) {
            ensureUnlocked()
            field = value
        }

    /**
     * finish copies the values only once, so writes after locking would never reach the
     * InterceptableRequest; error throws IllegalStateException instead.
     */
    fun ensureUnlocked() {
        if (locked) {
            error("Cannot modify request after request interceptor has returned")
        }
    }

    internal fun finish(request: InterceptableRequest) {
        if (locked) {
            error("Request has already been consumed")
        }
        // The lock is set before update is called, so if update throws, the object stays locked
        // and finish cannot be retried.
        locked = true
        request.update(method, url, headers, body, response, connectTimeout, readTimeout)
    }

    /**
     * A second call replaces the first, so the last response set before finish is the one handed
     * over.
     */
    override fun respondWith(response: CompleteHTTPResponse) {
        ensureUnlocked()
        this.response = response
    }
}
