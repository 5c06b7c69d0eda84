package com.valsafen.android.core.jsenv

/**
 * Lets the JavaScript side abort a request it started: abort() runs the listeners once; a listener
 * added after the abort runs at once.
 */
class AbortController {
    private val listeners = mutableListOf<() -> Unit>()
    private var aborted = false

    fun isAborted(): Boolean = synchronized(this) { aborted }

    fun addAbortListener(listener: () -> Unit) {
        val runNow = synchronized(this) {
            if (!aborted) listeners.add(listener)
            aborted
        }
        if (runNow) listener()
    }

    fun abort() {
        val toRun = synchronized(this) {
            if (aborted) return
            aborted = true
            listeners.toList().also { listeners.clear() }
        }
        toRun.forEach { it() }
    }
}
