package com.valsafen.android.internal.util

import java.util.Collections
import java.util.Objects

/**
 * Wraps a map and exposes a read-only view of it through [data].
 *
 * @param  K             the type of the keys which are mapped.
 * @param  V             the type of the values to map.
 */
abstract class ReadOnlyMap<K: Any, V: Any> protected constructor(private val _data: MutableMap<K, V>) {

    /**
     * Built once, on first access. It is a read-only view, not a copy, so later put calls show
     * through data.
     */
    val data : Map<K, V> by lazy {
        Collections.unmodifiableMap(_data)
    }

    fun containsKey(key: K): Boolean {
        return _data.containsKey(key)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality needs the same concrete class, so two subclasses holding equal entries are
        // unequal.
        if (other == null || this::class != other::class) return false
        val map = other as ReadOnlyMap<*, *>
        return _data == map._data
    }

    /**
     * The cast to T is unchecked, so a wrong type fails where the caller uses the value, not here.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(ClassCastException::class)
    operator fun <T : V> get(key: K): T? {
        return _data[key] as T?
    }

    override fun hashCode(): Int {
        return Objects.hash(_data)
    }

    fun put(key: K, value: V) {
        _data[key] = value
    }
}
