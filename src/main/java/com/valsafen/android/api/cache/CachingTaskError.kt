/*
 * An exception carrying an ErrorCode, whose description is also the exception message; cause is
 * optional.
 */
package com.valsafen.android.api.cache

import com.valsafen.android.api.error.ErrorCode

class CachingTaskError @JvmOverloads constructor(
    val errorCode: ErrorCode,
    val description: String,
    cause: Throwable? = null
) : Exception(description, cause)
