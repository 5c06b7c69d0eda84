package com.brabevel.ui.map.views.notificationDialog

import android.app.Dialog
import java.util.concurrent.ConcurrentLinkedDeque

/**
 * Inserts [element] at zero-based [index] in a [Deque].
 *
 * If [index] is greater than or equal to the current size, the element is appended to the tail.
 * Otherwise the element is inserted while preserving FIFO order for entries after the insertion
 * point (e.g. index `1` of `[0, 1, 2, 3]` yields `[0, element, 1, 2, 3]`).
 *
 * Not thread-safe: if another thread mutates the collection while this runs, the result is undefined.
 */
internal fun <T> ConcurrentLinkedDeque<T>.addAt(index: Int, element: T) {
    if (index >= size) {
        addLast(element)
        return
    }

    // ConcurrentLinkedDeque has no positional insert, so the contents are copied into a deque that
    // has one, inserted there and re-added. Other threads may briefly see it empty. A negative
    // index makes add throw.
    val dequeCopy = ArrayDeque(this)
    clear()
    dequeCopy.add(index, element)
    addAll(dequeCopy)
}

/**
 * Runs [block] at most once for this dialog instance.
 *
 * Both [Dialog.setOnDismissListener] and [Dialog.setOnCancelListener] can fire for the same
 * dialog instance.
 */
internal fun Dialog.attachQueueDismiss(block: () -> Unit) {
    // Both listeners share this one captured flag, so whichever callback fires second finds it set
    // and skips block.
    var handled = false
    val runOnce = {
        if (!handled) {
            handled = true
            block()
        }
    }
    setOnDismissListener { runOnce() }
    setOnCancelListener { runOnce() }
}
