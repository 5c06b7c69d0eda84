/*
 * Module-internal event carrying the channel id of a loaded publication, typed as
 * PUBLICATIONLOADED.
 */
package com.valsafen.android.internal.theolive3

import com.valsafen.android.api.event.player.theolive.PublicationLoadedEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes

import java.util.Date

internal class PublicationLoadedEventImpl(
        private val channel: String
): TheoLiveEventBase<PublicationLoadedEvent>(TheoLiveEventTypes.PUBLICATIONLOADED, Date()), PublicationLoadedEvent {

    /**
     * The return type is nullable, but the value is always the non-null channel given at
     * construction.
     */
    override fun getChannelId(): String? {
        return this.channel
    }

}
