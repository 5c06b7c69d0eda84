/*
 * Event that carries the id of a distribution whose load is starting, typed as
 * DISTRIBUTIONLOADSTART.
 */
package com.valsafen.android.internal.theolive3

import com.valsafen.android.api.event.player.theolive.DistributionLoadStartEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes

import java.util.Date

/**
 * Date() is evaluated when the constructor runs, so the event timestamp is the moment it is
 * created.
 */
class DistributionLoadStartEventImpl(
        private val distributionId: String
): TheoLiveEventBase<DistributionLoadStartEvent>(TheoLiveEventTypes.DISTRIBUTIONLOADSTART, Date()), DistributionLoadStartEvent {

    override fun getDistributionId(): String {
        return this.distributionId
    }

}
