/*
 * Runs Runnables on one Looper's thread through a Handler bound to it, either inline when the
 * caller is already on that thread or by posting. Posts may carry a token so they can be removed
 * later, and all pending work can be dropped at once. The companion checks for the main thread and
 * builds instances for any Looper.
 */
package com.valsafen.android.internal.flow

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class ThreadUtil private constructor(private val looper: Looper) {
    private val handler = Handler(looper)

    companion object {
        @JvmOverloads
        fun assertMainThread(message: String = "Not on main thread") {
            check(Looper.myLooper() == Looper.getMainLooper()) { message }
        }

        fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

        @JvmStatic
        fun createMainThreadUtil(): ThreadUtil = ThreadUtil(Looper.getMainLooper())

        @JvmStatic
        fun createThreadUtil(looper: Looper): ThreadUtil = ThreadUtil(looper)
    }

    @JvmOverloads
    fun post(runnable: Runnable, token: Any? = null) {
        if (token != null) {
            // Posting at the current uptime queues like a plain post but tags the runnable with
            // the token that removeCallbacks needs to find it.
            handler.postAtTime(runnable, token, SystemClock.uptimeMillis())
        } else {
            handler.post(runnable)
        }
    }

    fun runOrPost(runnable: Runnable) {
        runOrPost(runnable, null)
    }

    fun runOrPostBlocking(runnable: Runnable) {
        runOrPostBlocking(runnable, null)
    }

    fun runOrPost(runnable: Runnable, token: Any?) {
        if (isOnLooperThread()) {
            runnable.run()
        } else {
            post(runnable, token)
        }
    }

    // Runs the runnable on the looper thread and waits until it has finished.
    fun runOrPostBlocking(runnable: Runnable, token: Any?) {
        if (isOnLooperThread()) {
            runnable.run()
        } else {
            // Inside the object, this is blockingRunnable, so both sides share one lock; done is
            // rechecked under it, so an early finish or spurious wakeup neither hangs nor releases
            // the caller.
            var done = false
            val blockingRunnable = object : Runnable {
                override fun run() {
                    synchronized(this) {
                        runnable.run()
                        done = true
                        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                        (this as java.lang.Object).notify()
                    }
                }
            }
            try {
                post(blockingRunnable, token)
                synchronized(blockingRunnable) {
                    while (!done) {
                        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                        (blockingRunnable as java.lang.Object).wait()
                    }
                }
            } catch (exception: InterruptedException) {
                // Drops the runnable only if still queued, restores the interrupt flag, and
                // returns without waiting.
                handler.removeCallbacks(blockingRunnable, token)
                Thread.currentThread().interrupt()
            }
        }
    }

    fun isOnLooperThread(): Boolean = Looper.myLooper() == looper

    fun clearCallbacksAndMessages() {
        // A null token removes every callback and message on this handler, tokened or not.
        handler.removeCallbacksAndMessages(null)
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

}
