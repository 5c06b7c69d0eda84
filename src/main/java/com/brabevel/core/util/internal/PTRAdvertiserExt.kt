package com.brabevel.core.util.internal

import com.brabevel.core.util.AdvertiseFunction
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * Lets callers pass a function of T instead of building an AdvertiseFunction object.
 */
internal fun <T> PTRAdvertiserImpl<T>.advertise(
    advertiserFunction: (T) -> Unit
) {
    this.advertise(object : AdvertiseFunction<T> {
        override fun T.advertise() {
            advertiserFunction(this)
        }
    })
}
