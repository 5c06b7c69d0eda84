/*
 * Exposes the Chromecast API for one player by delegating every call to an optional
 * InternalCastIntegration, and falls back to UNAVAILABLE, false or null while none is attached.
 * setCastIntegration swaps that integration at runtime. It moves the STATECHANGE and ERROR
 * listeners and the connection callback from the old integration to the new one. Events from the
 * attached integration are re-dispatched from this delegate, so the delegate's listeners never
 * need to re-register. After a swap, it sends its own state-change event if the visible state
 * changed, and an error event if the new integration carries an error.
 */
package com.valsafen.android.internal.chromecast

import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.Chromecast
import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.chromecast.ChromecastEvent
import com.valsafen.android.api.event.chromecast.ChromecastEventTypes
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration
import com.valsafen.android.internal.castevent.ChromecastErrorEvent
import com.valsafen.android.internal.castevent.ChromecastStateChangeEvent
import com.valsafen.android.internal.event.EventDispatcherImpl
import java.util.Date

internal class ChromecastDelegate : EventDispatcherImpl<ChromecastEvent<*>>(), Chromecast {

    private var integration: InternalCastIntegration? = null
    /**
     * Kept here so that a callback set before any integration exists, or across swaps, is handed
     * to each integration that is attached later.
     */
    private var callback: ChromecastConnectionCallback? = null

    override val state: PlayerCastState
        get() = integration?.state ?: PlayerCastState.UNAVAILABLE

    override val error: CastError?
        get() = integration?.error

    override val receiverName: String?
        get() = integration?.receiverName

    override val isCasting: Boolean
        get() = integration?.isCasting ?: false

    val castIntegration: InternalCastIntegration?
        get() = integration

    val castStrategy: CastStrategy?
        get() = integration?.castStrategy

    fun exit() {
        integration?.exit()
    }

    override fun join() {
        integration?.join()
    }

    override fun leave() {
        integration?.leave()
    }

    /**
     * Associate this Chromecast delegate to another `InternalCastIntegration` instance.
     */
    fun setCastIntegration(castIntegration: InternalCastIntegration?) {
        // Captured before the swap because state reads through the integration; e.g. UNAVAILABLE
        // with no integration and CONNECTED on the new one yields a change event below.
        val previousState = state

        // cleanup previous cast, if any
        integration?.let {
            // Removal uses the same forwardChromecastEvent instance that was added, so the old
            // integration stops forwarding into this delegate.
            it.removeEventListener(ChromecastEventTypes.STATECHANGE, forwardChromecastEvent)
            it.removeEventListener(ChromecastEventTypes.ERROR, forwardChromecastEvent)
            it.setConnectionCallback(null)
        }

        integration = castIntegration

        // setup new cast, if any
        castIntegration?.let {
            it.addEventListener(ChromecastEventTypes.STATECHANGE, forwardChromecastEvent)
            it.addEventListener(ChromecastEventTypes.ERROR, forwardChromecastEvent)
            it.setConnectionCallback(callback)
        }

        // fire a state change event and an error event, if any
        if (state != previousState) {
            // No event is sent when the state is unchanged, e.g. when swapping between two
            // integrations that are both CONNECTED.
            dispatchEvent(
                ChromecastStateChangeEvent(
                    ChromecastEventTypes.STATECHANGE,
                    Date(),
                    state
                )
            )
        }
        // Only the new integration's error is reported, so an error on the detached one is not
        // repeated; this fires even when the state did not change.
        castIntegration?.error?.let {
            dispatchEvent(
                ChromecastErrorEvent(
                    ChromecastEventTypes.ERROR,
                    Date(),
                    it
                )
            )
        }
    }

    override fun setConnectionCallback(callback: ChromecastConnectionCallback?) {
        this.callback = callback
        // Applied to the current integration at once, and reapplied by setCastIntegration on later
        // swaps.
        integration?.setConnectionCallback(callback)
    }

    override fun start() {
        integration?.start()
    }

    override fun stop() {
        integration?.stop()
    }

    /**
     * Held as one field so that the add and remove calls in setCastIntegration refer to the same
     * listener object.
     */
    private val forwardChromecastEvent: EventListener<ChromecastEvent<*>> =
        EventListener { event -> forwardEvent(this, event) }

    companion object {

        /**
         * Re-dispatches the unchanged event object from the delegate, so its listeners receive the
         * integration's event as is.
         */
        private fun forwardEvent(supplier: ChromecastDelegate, event: ChromecastEvent<*>) {
            supplier.dispatchEvent(event)
        }
    }
}
