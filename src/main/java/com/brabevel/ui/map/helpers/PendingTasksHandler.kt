/*
 * Holds work back until a ready point. handle runs a task at once when ready and queues it
 * otherwise. runPendingOperations drains the queue, marks the handler ready, and drains again to
 * catch tasks queued in between. Cancelling clears the queue and stops all later work.
 */
package com.brabevel.ui.map.helpers

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

class PendingTasksHandler() {

    private val operations: Queue<() -> Any?> = ConcurrentLinkedQueue<() -> Any?>()
    internal var isReady: AtomicBoolean = AtomicBoolean(false)
    private val isCancelled = AtomicBoolean(false)

    fun cancelOperations() {
        isCancelled.set(true)
        operations.clear()
    }

    /**
     * Returns the task's result only when it runs at once; for queued or cancelled tasks it
     * returns null.
     */
    fun <T> handle(op: () -> T): T? {
        if (isCancelled.get()) return null
        if (isReady.get()) {
            return op.invoke()
        }
        operations.offer(op)
        return null
    }

    fun runPendingOperations(completion: (() -> Unit)? = null) {
        // Tasks offered while this loop runs are still queued, because isReady is not yet set.
        while (!operations.isEmpty() && !isCancelled.get()) operations.poll()?.invoke()
        isReady.set(true)
        // Picks up anything offered between the first loop ending and isReady being set.
        while (!operations.isEmpty() && !isCancelled.get()) operations.poll()?.invoke()
        completion?.invoke()
    }
}
