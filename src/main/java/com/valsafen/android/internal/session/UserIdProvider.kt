package com.valsafen.android.internal.session

import com.valsafen.android.core.jsenv.AppContextHelper

import java.util.UUID

object UserIdProvider {
    private const val USER_ID_TAG = "THEOliveUserId"

    /**
     * Returns the user id kept in session storage, creating and storing a random one on first use.
     */
    @JvmStatic
    fun getOrCreateUserId(): String {
        val sessionStorage = AppContextHelper.getSingleTon().sessionStorage
        var userId = sessionStorage.getProperty(USER_ID_TAG)
        // A stored id is reused as is; only a missing entry creates one, so later sessions get the
        // same user id.
        if (userId == null) {
            userId = UUID.randomUUID().toString()
            sessionStorage.setProperty(USER_ID_TAG, userId)
        }
        return userId
    }
}
