/*
 * Serializable base for cache records; each subclass carries one string key.
 */
package com.valsafen.android.core.cache.model

import java.io.Serializable

abstract class Entry(key: String) : Serializable {
    val key: String = key
    companion object {
        private const val serialVersionUID = 7529586141525903711L
    }
}
