package com.valsafen.android.internal.hesp3

import com.valsafen.android.api.hesp.HespApi

import org.json.JSONObject

/*
 * This HespApi implementation "routes" method calls to an underlying current context (which can change).
 * This way, external references to the HespApi do not need to be patched to the new context themselves.
 */
internal class HespApiRouter(
    context: HespApi,
) : HespApi {

    /**
     * The underlying context; setting a new one moves the forwarding listener to it.
     */
    var currentContext = context
        set(newContext) {
            // Assigning the same context again is a no-op rather than a remove and re-add.
            if (newContext === field) {
                return
            }
            // The old context must drop the listener, or both contexts would forward events and
            // listeners would get duplicate calls.
            field.removeEventListener(forwardingEventListener)
            field = newContext
            newContext.addEventListener(forwardingEventListener)
        }

    /**
     * Listeners live only here, never on a context, so they survive context switches.
     */
    private val listeners: MutableList<HespApi.EventListener> = mutableListOf()

    /**
     * An [HespApi.EventListener] that forwards all calls to every other [HespApi.EventListener] registered to this
     * [HespApi] implementation, independently of the context.
     */
    private val forwardingEventListener = object : HespApi.EventListener {
        override fun onGoLive() {
            listeners.forEach { it.onGoLive() }
        }

        override fun onLatencyRecoverySeek() {
            listeners.forEach { it.onLatencyRecoverySeek() }
        }
    }

    init {
        context.addEventListener(forwardingEventListener)
    }

    /* ---------------------------------------------------------------------------------------------
     * Destroy
     * ---------------------------------------------------------------------------------------------
     */

    fun destroy() {
        // After this, no events are forwarded and no listeners remain.
        this.listeners.clear()
        currentContext.removeEventListener(forwardingEventListener)
    }

    /* ---------------------------------------------------------------------------------------------
     * HespApi implementation
     * ---------------------------------------------------------------------------------------------
     */

    override fun getManifest(): JSONObject? = currentContext.manifest

    override fun isLive(): Boolean = currentContext.isLive

    override fun goLive() {
        currentContext.goLive()
    }

    override fun addEventListener(eventListener: HespApi.EventListener) {
        // Duplicates are kept, so a listener added twice is called twice. Each remove drops one
        // occurrence.
        listeners.add(eventListener)
    }

    override fun removeEventListener(eventListener: HespApi.EventListener) {
        listeners.remove(eventListener)
    }
}
