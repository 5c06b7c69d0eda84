/*
 * Module-internal event carrying the id of a distribution that went offline, typed as
 * DISTRIBUTIONOFFLINE.
 */
package com.valsafen.android.internal.theolive3

import com.valsafen.android.api.event.player.theolive.DistributionOfflineEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes

import java.util.Date

/**
 * Its timestamp is taken from Date() at construction, not when listeners receive the event.
 */
internal class DistributionOfflineEventImpl(
        private val distributionId: String
): TheoLiveEventBase<DistributionOfflineEvent>(TheoLiveEventTypes.DISTRIBUTIONOFFLINE, Date()), DistributionOfflineEvent {

    override fun getDistributionId(): String {
        return this.distributionId
    }

}
