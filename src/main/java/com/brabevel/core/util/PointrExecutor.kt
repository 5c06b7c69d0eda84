package com.brabevel.core.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process

/**
 * Background jobs run on one lazily started HandlerThread, and UI jobs on the main looper.
 */
class PointrExecutor(private val handlerThreadName: String, private val priority: Int = Process.THREAD_PRIORITY_BACKGROUND) {

    companion object {
        @JvmStatic
        fun isUiThread(): Boolean {
            return Looper.getMainLooper().isCurrentThread
        }
    }

    private var backgroundHandlerThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null

    private val uiHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Synchronized so concurrent first calls create a single thread.
     */
    @Synchronized
    private fun startBackgroundThread() {
        if (backgroundHandlerThread == null) {
            backgroundHandlerThread = HandlerThread(handlerThreadName, priority)
            backgroundHandlerThread?.let {
                it.start()
                backgroundHandler = Handler(it.looper)
            }
        }
    }

    /**
     * Cancel pending jobs that are posted to background handler. Shuts down the handler thread; a new one is started on the next background job.
     */
    fun cancelJobs() {
        // quitSafely still runs messages that are already due; later ones are dropped.
        if (backgroundHandlerThread?.isAlive == true) {
            backgroundHandlerThread?.interrupt()
            backgroundHandlerThread?.quitSafely()
        }
        // Clearing the thread makes the next background job start a fresh one.
        backgroundHandlerThread = null
        // Drops every callback and message still queued on the old handler.
        backgroundHandler?.removeCallbacksAndMessages(null)
        backgroundHandler = null
    }

    /**
     * Runs a job on background thread. Starts the background thread if there is none.
     */
    fun runOnBackground(job: Runnable) {
        startBackgroundThread()
        backgroundHandler?.post(job)
    }

    /**
     * Runs a job on background thread, delayed by the input milliseconds. Starts the background thread if there is none.
     */
    fun runOnBackgroundDelayed(delayInMillis: Long, job: Runnable) {
        startBackgroundThread()
        // The delay is counted in uptime, so time spent in deep sleep does not advance it.
        backgroundHandler?.postDelayed(job, delayInMillis)
    }

    /**
     * Runs a job on the UI thread.
     */
    fun runOnUiThread(job: Runnable) {
        uiHandler.post(job)
    }

    /**
     * Runs a job on the UI thread delayed by the input milliseconds.
     */
    fun runOnUiThreadDelayed(delayInMillis: Long, job: Runnable) {
        uiHandler.postDelayed(job, delayInMillis)
    }
}
