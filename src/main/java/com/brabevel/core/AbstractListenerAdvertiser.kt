/*
 * Tracks each registered listener together with the native handle its subclass returns, so removal
 * can pass that same handle back to native code.
 */
package com.brabevel.core

import android.util.ArrayMap
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.util.CppSharedPtr

abstract class AbstractListenerAdvertiser<T : PTRListener> constructor(@JvmField val nativeRef: CppSharedPtr): Advertiser<T> {

    // Maps each registered listener to the native handle returned when it was added
    private val listeners = ArrayMap<T, CppSharedPtr>()

    protected abstract fun addListener0(nativeRef: CppSharedPtr, listener: T): CppSharedPtr

    @Synchronized
    override fun addListener(listener: T) {
        (listeners.takeUnless { it.containsKey(listener) } ?: return).put(listener, addListener0(nativeRef, listener))
    }

    protected abstract fun removeListener0(nativeRef: CppSharedPtr, ptr: CppSharedPtr)

    @Synchronized
    override fun removeListener(listener: T) {
        // An unknown listener returns before removeListener0 is called.
        removeListener0(nativeRef, listeners.remove(listener) ?: return)
    }
}
