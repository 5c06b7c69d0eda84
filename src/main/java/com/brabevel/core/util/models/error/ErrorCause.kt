package com.brabevel.core.util.models.error

/**
 * Returns the first cause with this code, or null if none matches.
 */
fun findCauseByCode(theId: Int): ErrorCause? {
    for( error in ErrorCause.entries) {
        if(error.errorCode == theId) {
            return error
        }
    }
    return null
}
