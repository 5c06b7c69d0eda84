package com.valsafen.android.api.ads

import android.view.View

/**
 * A view over the player that Open Measurement does not count as hiding the ad, with its purpose.
 */
class OmidFriendlyObstruction @JvmOverloads constructor(
    val view: View,
    val purpose: OmidFriendlyObstructionPurpose,
    val reason: String? = null,
)
