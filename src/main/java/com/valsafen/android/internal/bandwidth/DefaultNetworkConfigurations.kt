/*
 * Supplies a single NetworkConfiguration built with no builder options, created on first access,
 * for callers that were given none.
 */
package com.valsafen.android.internal.bandwidth

import com.valsafen.android.api.player.NetworkConfiguration
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

internal object DefaultNetworkConfigurations {
    private const val DEFAULT_MIN_MANIFEST_RETRY_COUNT = 3

    val defaultNetworkConfiguration: NetworkConfiguration by lazy(LazyThreadSafetyMode.NONE) {
        NetworkConfiguration.Builder().build()
    }
}
