/*
 * Fans activity pause and resume out to listeners and tracks the background flag, which is set
 * before any listener runs, so listeners that read isInBackground see the new state.
 */
package com.valsafen.android.internal.lifecycle

import com.valsafen.android.internal.util.lifecycle.LifeCycleListener

import java.util.concurrent.CopyOnWriteArrayList

class LifeCycleDispatcher
{
    // Copy-on-write, so listeners may add or remove listeners during a callback without disturbing
    // the loop in progress.
    private val listeners = CopyOnWriteArrayList<LifeCycleListener>()

    var isInBackground: Boolean = false
        private set

    fun addListener(listener: LifeCycleListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun onPause() {
        isInBackground = true
        for (listener in listeners) {
            listener.onTPVActivityPause()
        }
    }

    fun onResume() {
        isInBackground = false
        for (listener in listeners) {
            listener.onTPVActivityResume()
        }
    }

    fun removeAllListeners() {
        listeners.clear()
    }

    fun removeListener(listener: LifeCycleListener) {
        listeners.remove(listener)
    }
}
