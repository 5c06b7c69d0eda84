/*
 * Serializable record pairing a caching task's id, source, parameters and progress with the
 * inherited key.
 */
package com.valsafen.android.core.cache.model

import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.cache.CachingTaskProgressImpl

class CachingTaskEntry(
    key: String,
    val id: String,
    val sourceDescription: SourceDescription,
    val parameters: CachingParameters,
    val progress: CachingTaskProgressImpl
) : Entry(key) {
    companion object {
        /**
         * Changing this id breaks reading records already stored.
         */
        private const val serialVersionUID = 8397427865865237959L
    }
}
