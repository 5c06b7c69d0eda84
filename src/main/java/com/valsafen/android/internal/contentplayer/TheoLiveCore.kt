package com.valsafen.android.internal.contentplayer

import android.util.Log
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.player.NetworkConfiguration
import com.valsafen.android.api.theolive.TheoLiveSource
import com.valsafen.android.internal.cmcd.CMCDProvider
import com.valsafen.android.internal.events.ErrorEvent2
import com.valsafen.android.internal.events.SourceChangeEvent2
import com.valsafen.android.internal.theolive3.DistributionLoadStartEventImpl
import com.valsafen.android.internal.theolive3.PublicationLoadStartEventImpl
import com.valsafen.android.internal.flow.LoggerImpl
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.util.Date
import java.util.concurrent.CancellationException

class TheoLiveCore {

    /**
     * Loads run concurrently and results keep the order of the ids; one failure makes awaitAll
     * throw and cancels the remaining loads.
     */
    private suspend fun preloadPublicationsCoroutine(distributionIds: List<String>) = coroutineScope {
        distributionIds.map {
            async {
                distributionService.getDistribution(it, theoLiveSource?.headers ?: emptyMap()).await()
            }
        }.awaitAll()
    }

    private suspend fun setSourceCoroutine(theoLiveSource: TheoLiveSource) {
        try {
            val distributionId = theoLiveSource.src
            if (LoggerImpl.isTagEnabled("THEO_Live")) {
                Log.d("THEO_Live", "Distribution load start.")
                LoggerImpl.dispatchLog(3, "THEO_Live", "Distribution load start.")
            }
            // Both events carry the same id.
            events.dispatchEvent(PublicationLoadStartEventImpl(distributionId))
            events.dispatchEvent(DistributionLoadStartEventImpl(distributionId))
            if (LoggerImpl.isTagEnabled("THEO_Live")) {
                Log.d("THEO_Live", "Loading channel id: $distributionId")
                LoggerImpl.dispatchLog(3, "THEO_Live", "Loading channel id: $distributionId")
            }
            val distributionEntry = distributionService.getDistribution(
                distributionId, theoLiveSource.headers ?: emptyMap())
            // Stored before awaiting, so the pending entry is held while the load is still in
            // flight.
            this.distributionEntry = distributionEntry
            val distribution = distributionEntry.await()
            // The distribution may switch the network stack to the HTTP engine
            distribution.parameters?.let {
                // Only "true" in any case enables the HTTP engine; any other value disables it.
                // Other network settings are kept.
                it["useModernHttpAndroid"]?.let { enabled ->
                    network.configuration = (network.configuration?.buildUpon() ?: NetworkConfiguration.Builder())
                        .useHttpEngine(enabled.toBoolean()).build()
                }
            }
            cmcdProvider = CMCDProvider(playerInfo(), network, events, distribution,
                session, lifecycleManager)
            attachPlayerListeners()

            dispatchEvent(SourceChangeEvent2(Date(), sourceDescription, theoLiveSource.playbackPipeline))
            // Cleared after the call so the callback is completed only once.
            setSourceCallback?.onResult(null)
            setSourceCallback = null
        } catch (exception: Exception) {
            // Cancellation is not reported as an error and leaves the source description in place;
            // every other failure resets it and is reported as a channel-not-found error.
            if (exception !is CancellationException) {
                resetSourceDescription(null)
                val errorMessage = exception.message ?: "Error loading channel."
                if (LoggerImpl.isTagEnabled("THEO_Live")) {
                    Log.e("THEO_Live", "Error: $errorMessage")
                    LoggerImpl.dispatchLog(6, "THEO_Live", "Error: $errorMessage")
                }
                valsaFen.dispatchEvent(ErrorEvent2(Date(),
                    ValsaFenException(ErrorCode.THEO_LIVE_CHANNEL_NOT_FOUND, errorMessage)))
            }
        }
    }

    /**
     * Strictly below: with threshold 100, 99 passes and 100 does not.
     */
    private class ThresholdPredicate(val threshold: Long) : (Long) -> Boolean {
        override fun invoke(duration: Long): Boolean {
            return duration < threshold
        }
    }
}
