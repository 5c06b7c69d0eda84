package com.valsafen.android.internal.omid

import com.valsafen.android.api.ads.Omid
import com.valsafen.android.api.ads.OmidFriendlyObstruction

/**
 * Open Measurement of a player's ads: holds the views over the player that do not count as hiding
 * an ad. The view's own obstructions are added by default.
 */
class OmidImpl : Omid {
    private val defaultObstructions = mutableListOf<OmidFriendlyObstruction>()

    val friendlyObstructions: List<OmidFriendlyObstruction>
        get() = defaultObstructions.toList()

    fun addDefaultObstruction(obstruction: OmidFriendlyObstruction) {
        defaultObstructions.add(obstruction)
    }
}
