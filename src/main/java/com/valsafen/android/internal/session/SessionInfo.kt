/*
 * Pairs an optional external session id with a newly generated random session id and the shared
 * user id.
 */
package com.valsafen.android.internal.session

import java.util.UUID

class SessionInfo(val externalSessionId: String?) {
    val sessionId = UUID.randomUUID().toString()
    val userId: String = UserIdProvider.getOrCreateUserId()
}
