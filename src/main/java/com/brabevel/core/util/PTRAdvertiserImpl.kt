/*
 * Holds listeners of type T and passes each one, in list order, to an AdvertiseFunction. Adding
 * and removing build a new list and reassign it rather than changing the current one.
 */
package com.brabevel.core.util

import com.brabevel.core.management.interfaces.Advertiser
import java.util.Collections

open class PTRAdvertiserImpl<T> : Advertiser<T> {
    private var listeners: List<T> = Collections.synchronizedList(listOf<T>())

    override fun addListener(listener: T) {
        listeners += listener
    }

    fun advertise(advertiserFunction: AdvertiseFunction<T>) {
        // Stops at the first missing or null listener
        for (i in 0 until listeners.size) {
            val listener = listeners.getOrNull(i) ?: break
            // advertise is called with the listener as its receiver, which the with block
            // supplies.
            with(advertiserFunction) { listener.advertise() }
        }
    }

    fun getListeners() = listeners

    fun isListenersEmpty(): Boolean = listeners.isEmpty()

    fun removeAllListeners() {
        listeners = Collections.synchronizedList(listOf<T>())
    }

    override fun removeListener(listener: T) {
        listeners -= listener
    }

    /**
     * Later add or remove calls build new lists, so the list passed in is never changed.
     */
    fun setListeners(listeners: List<T>) {
        this.listeners = listeners
    }
}
