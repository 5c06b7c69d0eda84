package com.brabevel.core.management.interfaces

/**
 * A source of events that listeners of type T register with.
 */
interface Advertiser<T> {
    fun addListener(listener: T)

    fun removeListener(listener: T)
}
