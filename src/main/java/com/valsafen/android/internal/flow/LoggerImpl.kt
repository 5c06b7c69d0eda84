/*
 * Filters Android logcat output by a set of enabled tags and copies each accepted message to
 * registered Logger.Listener instances on a background coroutine. Each tagged log method first
 * calls isTagEnabled and returns early when the tag is off. Otherwise it writes to Log and then
 * hands the same text to dispatchLog. The enable and disable methods change the shared enabledTags
 * set and call TagEnabledListener callbacks on the caller's thread. Because the set starts empty,
 * no tagged message gets through until enableTags or enableAllTags has run.
 */
package com.valsafen.android.internal.flow

import kotlinx.coroutines.Dispatchers
import android.os.Build
import android.util.Log
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.util.Log.INFO
import android.util.Log.VERBOSE
import android.util.Log.WARN
import com.valsafen.android.api.util.Logger
import com.valsafen.android.internal.util.TagEnabledListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal object LoggerImpl: Logger {
    /**
     * Tags currently allowed through, empty at start so every tag is off by default; read on every
     * log call and changed only by the enable and disable methods.
     */
    private val enabledTags = mutableSetOf<String>()
    /**
     * Copy-on-write lets the coroutine in dispatchLog iterate a snapshot while listeners are added
     * or removed from other threads.
     */
    internal val listeners = CopyOnWriteArrayList<Logger.Listener>()
    private val tagEnabledListeners = CopyOnWriteArrayList<TagEnabledListener>()

    /**
     * Receives exceptions thrown by listener calls inside coroutines launched on scope and writes
     * them to logcat under a fixed tag.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("THEO_Logger", "Uncaught exception from log listener: ${exception.message}", exception)
        }
    }
    /**
     * Dispatchers.Default moves listener work off the logging thread; separate launches may run in
     * parallel, so listeners can see messages out of order.
     */
    private val scope = CoroutineScope(Dispatchers.Default + exceptionHandler)

    @JvmStatic
    fun logVerbose(tag: String, msg: String) {
        // The tag check runs first, so a disabled tag costs one set lookup and reaches neither
        // logcat nor listeners.
        if (!isTagEnabled(tag)) {
            return
        }

        Log.v(tag, msg)
        dispatchLog(VERBOSE, tag, msg)
    }

    fun logVerbose(tag: String, tr: Throwable, msg: () -> String) {
        if (!isTagEnabled(tag)) {
            return
        }
        // The lambda runs only after the tag check passes, so message building is skipped for
        // disabled tags. It runs exactly once, and the Throwable goes to Log only, never to
        // listeners.
        msg().let { s ->
            Log.v(tag, s, tr)
            dispatchLog(VERBOSE, tag, s)
        }
    }

    fun logVerbose(tag: String, msg: () -> String) {
        if (!isTagEnabled(tag)) {
            return
        }
        // Same as the Throwable overload but without a stack trace; the built string is reused for
        // both logcat and listeners.
        msg().let { s ->
            Log.v(tag, s)
            dispatchLog(VERBOSE, tag, s)
        }
    }

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        if (!isTagEnabled(tag)) {
            return
        }

        Log.d(tag, msg)
        dispatchLog(DEBUG, tag, msg)
    }

    fun logDebug(tag: String, tr: Throwable, msg: () -> String) {
        if (!isTagEnabled(tag)) {
            return
        }
        msg().let { s ->
            Log.d(tag, s, tr)
            dispatchLog(DEBUG, tag, s)
        }
    }

    fun logDebug(tag: String, msg: () -> String) {
        if (!isTagEnabled(tag)) {
            return
        }
        msg().let { s ->
            Log.d(tag, s)
            dispatchLog(DEBUG, tag, s)
        }
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        if (!isTagEnabled(tag)) {
            return
        }

        Log.i(tag, msg)
        dispatchLog(INFO, tag, msg)
    }

    fun logInfo(tag: String, tr: Throwable, msg: () -> String) {
        if (!isTagEnabled(tag)) {
            return
        }
        msg().let { s ->
            Log.i(tag, s, tr)
            dispatchLog(INFO, tag, s)
        }
    }

    fun logInfo(tag: String, msg: () -> String) {
        if (!isTagEnabled(tag)) {
            return
        }
        msg().let { s ->
            Log.i(tag, s)
            dispatchLog(INFO, tag, s)
        }
    }

    @JvmStatic
    fun logWarning(tag: String, msg: String) {
        if (!isTagEnabled(tag)) {
            return
        }

        Log.w(tag, msg)
        dispatchLog(WARN, tag, msg)

    }

    fun logWarning(tag: String, tr: Throwable, msg: () -> String) {
        if (!isTagEnabled(tag)) {
            return
        }
        msg().let { s ->
            Log.w(tag, s, tr)
            dispatchLog(WARN, tag, s)
        }
    }

    fun logWarning(tag: String, msg: () -> String) {
        if (!isTagEnabled(tag)) {
            return
        }
        msg().let { s ->
            Log.w(tag, s)
            dispatchLog(WARN, tag, s)
        }
    }

    @JvmStatic
    fun logError(tag: String, msg: String) {
        if (!isTagEnabled(tag)) {
            return
        }

        Log.e(tag, msg)
        dispatchLog(ERROR, tag, msg)
    }

    fun logError(tag: String, tr: Throwable, msg: () -> String) {
        if (!isTagEnabled(tag)) {
            return
        }
        msg().let { s ->
            Log.e(tag, s, tr)
            dispatchLog(ERROR, tag, s)
        }
    }

    fun logError(tag: String, msg: () -> String) {
        if (!isTagEnabled(tag)) {
            return
        }
        msg().let { s ->
            Log.e(tag, s)
            dispatchLog(ERROR, tag, s)
        }
    }

    /**
     * Writes build and OS properties to logcat at info level regardless of enabledTags, and never
     * sends them to listeners.
     */
    @JvmStatic
    fun printDeviceSpecification() {
        try {
            val msg = StringBuilder().apply {
                append("Device Information").append('\n')
                append("os.version: ").append(System.getProperty("os.version")).append('\n')
                append("VERSION.SDK_INT (API level): ").append(Build.VERSION.SDK_INT).append('\n')
                append("DEVICE: ").append(Build.DEVICE).append('\n')
                append("MODEL: ").append(Build.MODEL).append('\n')
                append("PRODUCT: ").append(Build.PRODUCT).append('\n')
                append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append('\n')
                append("VERSION.INCREMENTAL: ").append(Build.VERSION.INCREMENTAL).append('\n')
                append("BOARD: ").append(Build.BOARD).append('\n')
                append("BOOTLOADER: ").append(Build.BOOTLOADER).append('\n')
                append("BRAND: ").append(Build.BRAND).append('\n')
                // joinToString uses its default ", " separator, so the ABIs appear on a single
                // line.
                append("SUPPORTED_ABIS: ").append(Build.SUPPORTED_ABIS.joinToString()).append('\n')
                append("DISPLAY: ").append(Build.DISPLAY).append('\n')
                append("FINGERPRINT: ").append(Build.FINGERPRINT).append('\n')
                append("HARDWARE: ").append(Build.HARDWARE).append('\n')
                append("HOST: ").append(Build.HOST).append('\n')
                append("ID: ").append(Build.ID).append('\n')
                append("MANUFACTURER: ").append(Build.MANUFACTURER).append('\n')
                append("TAGS: ").append(Build.TAGS).append('\n')
                append("TIME: ").append(Build.TIME).append('\n')
                append("TYPE: ").append(Build.TYPE).append('\n')
                append("USER: ").append(Build.USER).append('\n')
            }.toString()
            Log.i("THEO_DeviceInfo", msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * No duplicate check here, so a listener added twice receives every message twice.
     */
    override fun addListener(listener: Logger.Listener) {
        listeners.add(listener)
    }

    fun addTagEnabledListener(listener: TagEnabledListener) {
        // Unlike addListener, this skips duplicates so each TagEnabledListener is notified once
        // per change.
        if (!tagEnabledListeners.contains(listener)) {
            tagEnabledListeners.add(listener)
        }
    }

    fun isTagEnabled(tag: String): Boolean = enabledTags.contains(tag)

    /**
     * Announces the change through Log.v directly, bypassing the tag gate and the Logger.Listener
     * instances, then calls each TagEnabledListener synchronously.
     */
    fun notifyTagEnabled(tag: String) {
        Log.v(tag, "Logs for $tag are ENABLED")
        tagEnabledListeners.forEach { listener -> listener.onTagEnabled(tag) }
    }

    fun notifyTagDisabled(tag: String) {
        Log.v(tag, "Logs for $tag are DISABLED")
        tagEnabledListeners.forEach { eventListener -> eventListener.onTagDisabled(tag) }
    }

    override fun removeListener(listener: Logger.Listener) {
        listeners.remove(listener)
    }

    fun removeTagEnabledListener(listener: TagEnabledListener) {
        tagEnabledListeners.remove(listener)
    }

    /**
     * Notifies for each tag before clearing, so the loop reads the set while it still holds every
     * tag.
     */
    override fun disableAllTags() {
        enabledTags.forEach { tag ->
            notifyTagDisabled(tag)
        }
        enabledTags.clear()
    }

    override fun disableTags(vararg tags: String) {
        // Converting to a set means a repeated argument notifies once. Every passed tag is
        // announced as disabled, even if it was never enabled.
        tags.toSet().let {
            enabledTags.removeAll(it)
            it.forEach {tag ->
                notifyTagDisabled(tag)
            }
        }
    }

    /**
     * Each listener receives the generic log call and then the call for that level. For example,
     * WARN with tag "Net" leads to log(WARN, "Net", msg) followed by logWarning("Net", msg). A
     * level outside the five handled ones reaches log only.
     */
    fun dispatchLog(logLevel: Int, tag: String, message: String) {
        // Dispatching logs only if there is a listener
        if (listeners.isEmpty()) {
            return
        }
        // The coroutine is launched only after the emptiness check, so logging with no listeners
        // allocates nothing here.
        scope.launch {
            listeners.forEach {
                it.log(logLevel, tag, message)
                when(logLevel) {
                    VERBOSE -> it.logVerbose(tag, message)
                    DEBUG -> it.logDebug(tag, message)
                    INFO -> it.logInfo(tag, message)
                    WARN -> it.logWarning(tag, message)
                    ERROR -> it.logError(tag, message)
                }
            }
        }
    }

    /**
     * Tags from TagRegistry are added before notification, so a TagEnabledListener that calls
     * isTagEnabled already sees true.
     */
    override fun enableAllTags() {
        TagRegistry.allTags().let {
            enabledTags.addAll(it)
            it.forEach { tag -> notifyTagEnabled(tag) }
        }
    }

    /**
     * Here notification comes before the tags are added, so isTagEnabled still returns false for
     * them inside onTagEnabled.
     */
    override fun enableTags(vararg tags: String) {
        tags.toSet().forEach { tag ->
            notifyTagEnabled(tag)
        }
        enabledTags.addAll(tags.toSet())
    }
}
