package com.valsafen.android.internal.flow

/**
 * Thrown by a server-side ad integration when it cannot act on its ads; the player then drops or
 * skips those ads instead of failing.
 */
class AdIntegrationException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) :
    Exception(message, cause)
