/*
 * Returns the first value, in the map's iteration order, that satisfies the predicate, or null if
 * no value does.
 */
package com.valsafen.android.internal.flow

inline fun <K, V> Map<out K, V>.findValue(predicate: (V) -> Boolean): V? {
    forEach {
        if (predicate(it.value)) {
            return it.value
        }
    }
    return null
}
