package com.brabevel.core.util

/**
 * The call that PTRAdvertiserImpl.advertise makes on each listener.
 */
interface AdvertiseFunction<T> {
    fun T.advertise()
}
