/*
 * Exposes a TheoLiveCore through the TheoLive interface and re-dispatches its events as the
 * adapter's own. The init block subscribes once to all core events, so listeners added here
 * receive each event the core emits. The other members forward directly to the core.
 */
package com.valsafen.android.internal.theolive2

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.api.player.theolive.TheoLive
import com.valsafen.android.internal.contentplayer.TheoLiveCore
import com.valsafen.android.internal.event.EventDispatcherImpl
import kotlinx.coroutines.Deferred

/**
 * Wrapper for [TheoLiveCore] that implements [TheoLive].
 */
class TheoLiveAdapter(
    private val theoLive: TheoLiveCore
) : EventDispatcherImpl<TheoLiveEvent<*>>(), TheoLive {

    init {
        theoLive.events.addAllEventListener(object : EventListener<TheoLiveEvent<*>> {
            override fun handleEvent(event: TheoLiveEvent<*>) = dispatchEvent(event)
        })
    }

    /**
     * Reads and writes go straight to the core, and no copy of the token is kept here.
     */
    override var authToken: String?
        get() = theoLive.authToken
        set(value) {
            theoLive.authToken = value
        }

    override fun goLive() {
        theoLive.hespApi.goLive()
    }

    /**
     * Returns the core's Deferred as is, so its result and any failure come from
     * preloadPublications.
     */
    override fun preloadChannels(channelIds: List<String>): Deferred<Map<String, Any>> {
        return theoLive.preloadPublications(channelIds)
    }

}
