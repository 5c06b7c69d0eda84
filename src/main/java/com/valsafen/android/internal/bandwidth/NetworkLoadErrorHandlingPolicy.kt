/*
 * Wraps Media3's DefaultLoadErrorHandlingPolicy. The wrapped policy still chooses fallbacks and
 * decides whether an error can be retried at all. This class replaces its retry delay with an
 * exponential backoff and its retry counts with values from an optional NetworkConfiguration.
 * Backoff bounds that are missing come from DefaultNetworkConfigurations.
 */
package com.valsafen.android.internal.bandwidth

import androidx.media3.common.C
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.valsafen.android.api.player.NetworkConfiguration

internal class NetworkLoadErrorHandlingPolicy(
    networkConfiguration: NetworkConfiguration? = null
) : LoadErrorHandlingPolicy {
    private val maxRetries = networkConfiguration?.maxRetries
    private val defaultPolicy = DefaultLoadErrorHandlingPolicy()
    private val minimumBackOff = networkConfiguration?.minimumBackOff
        ?: DefaultNetworkConfigurations.defaultNetworkConfiguration.minimumBackOff
    private val maximumBackOff = (networkConfiguration
        ?: DefaultNetworkConfigurations.defaultNetworkConfiguration).maximumBackOff

    override fun getFallbackSelectionFor(
        fallbackOptions: LoadErrorHandlingPolicy.FallbackOptions,
        loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo
    ): LoadErrorHandlingPolicy.FallbackSelection? {
        return defaultPolicy.getFallbackSelectionFor(fallbackOptions, loadErrorInfo)
    }

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        // The default policy decides retryability; its delay value is otherwise discarded.
        if (defaultPolicy.getRetryDelayMsFor(loadErrorInfo) == C.TIME_UNSET) {
            return C.TIME_UNSET
        }

        // The delay doubles with each error and is then clamped. With minimumBackOff 500 and
        // maximumBackOff 4000, errors 1 to 5 give 500, 1000, 2000, 4000 and 4000.
        return (minimumBackOff * (1L shl loadErrorInfo.errorCount - 1)).coerceIn(minimumBackOff, maximumBackOff)
    }

    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
        return when (dataType) {
            // When maxRetries is absent or equals Int.MAX_VALUE, manifests get 3 retries.
            C.DATA_TYPE_MANIFEST -> maxRetries?.takeIf { it != Int.MAX_VALUE } ?: 3
            // Media loads use maxRetries as given, or else the default policy's count; every other
            // data type gets 3.
            C.DATA_TYPE_MEDIA,
            C.DATA_TYPE_MEDIA_INITIALIZATION,
            C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE -> maxRetries ?: defaultPolicy.getMinimumLoadableRetryCount(dataType)
            else -> 3
        }
    }

    override fun onLoadTaskConcluded(loadTaskId: Long) {
        return defaultPolicy.onLoadTaskConcluded(loadTaskId)
    }
}
