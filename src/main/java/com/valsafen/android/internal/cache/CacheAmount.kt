/*
 * Describes how much of a source must be cached before caching counts as complete, either as a
 * fraction of the source or as a number of seconds, and checks that target against a
 * SourceCacher's current progress.
 */
package com.valsafen.android.internal.cache

import com.valsafen.android.core.cache.SourceCacher

internal sealed interface CacheAmount {

    fun isComplete(sourceCacher: SourceCacher): Boolean

    data class Percentage(val percentage: Double): CacheAmount {
        override fun isComplete(sourceCacher: SourceCacher): Boolean {
            return sourceCacher.percentageCached >= percentage
        }
    }

    data class Duration(val seconds: Double): CacheAmount {
        override fun isComplete(sourceCacher: SourceCacher): Boolean {
            return sourceCacher.secondsCached >= seconds
        }
    }

    companion object {

        // A value with '%' is a percentage of the source, otherwise a duration in seconds
        fun parse(amount: String): CacheAmount {
            return if (amount.contains('%')) {
                Percentage(amount.removeSuffix("%").toDouble() / 100)
            } else {
                Duration(amount.toDouble())
            }
        }
    }
}
