package com.valsafen.android.core.player.configuration

import com.valsafen.android.api.player.NetworkConfiguration

/**
 * Configuration to run the player with on initialization.
 *
 * @param networkConfiguration [NetworkConfiguration] init network configuration.
 */
class PlayerConfiguration(
    @JvmField val networkConfiguration: NetworkConfiguration? = null
)
