/*
 * Event that carries a loaded Endpoint object, typed as ENDPOINTLOADED.
 */
package com.valsafen.android.internal.theolive3

import com.valsafen.android.api.event.player.theolive.EndpointLoadedEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import com.valsafen.android.api.theolive.Endpoint

import java.util.Date

/**
 * The class is public but its constructor is internal, so only code in this module can create
 * instances.
 */
class EndpointLoadedEventImpl internal constructor(
        private val endpoint: Endpoint
) : TheoLiveEventBase<EndpointLoadedEvent>(TheoLiveEventTypes.ENDPOINTLOADED, Date()), EndpointLoadedEvent {

    override fun getEndpoint(): Endpoint {
        return this.endpoint
    }

}
