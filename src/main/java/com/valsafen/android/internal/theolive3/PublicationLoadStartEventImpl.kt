/*
 * Event carrying the channel id of a publication whose load is starting, typed as
 * PUBLICATIONLOADSTART.
 */
package com.valsafen.android.internal.theolive3

import com.valsafen.android.api.event.player.theolive.PublicationLoadStartEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes

import java.util.Date

class PublicationLoadStartEventImpl(
        private val channel: String
): TheoLiveEventBase<PublicationLoadStartEvent>(TheoLiveEventTypes.PUBLICATIONLOADSTART, Date()), PublicationLoadStartEvent {

    /**
     * The return type is nullable here, yet it never returns null, since the constructor requires
     * a non-null channel.
     */
    override fun getChannelId(): String? {
        return this.channel
    }

}
