package com.valsafen.android.core.jsenv.http;

/**
 * The JavaScript side of an HTTP request: told its result once the request completes.
 */
public interface RequestResultCallback {
    void onComplete(String requestId, RequestResult result);
}
