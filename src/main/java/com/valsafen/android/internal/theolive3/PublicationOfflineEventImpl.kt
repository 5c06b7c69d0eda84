/*
 * Module-internal event carrying the channel id of a publication that went offline, typed as
 * PUBLICATIONOFFLINE.
 */
package com.valsafen.android.internal.theolive3

import com.valsafen.android.api.event.player.theolive.PublicationOfflineEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes

import java.util.Date

internal class PublicationOfflineEventImpl(
        private val channel: String
): TheoLiveEventBase<PublicationOfflineEvent>(TheoLiveEventTypes.PUBLICATIONOFFLINE, Date()), PublicationOfflineEvent {

    /**
     * Unlike the other publication events, this override narrows the return type to non-null
     * String.
     */
    override fun getChannelId(): String {
        return this.channel
    }

}
