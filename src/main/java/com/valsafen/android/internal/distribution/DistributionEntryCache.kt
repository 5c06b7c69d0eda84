/*
 * Entries share one IO-dispatched coroutine scope. Its supervisor job keeps a failed fetch in one
 * entry from cancelling the scope or the fetches of other entries.
 */
package com.valsafen.android.internal.distribution

import android.util.Log
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.network.DefaultNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Keeps one [DistributionEntry] per distribution id, creating it on first request.
 */
internal class DistributionEntryCache(
    private val network: DefaultNetwork,
    private val config: THEOLiveConfig,
    private val deviceType: String
) {

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val map = mutableMapOf<String, DistributionEntry>()

    fun getDistribution(id: String, headers: Map<String, String> = emptyMap()): DistributionEntry {
        // Headers are used only when the entry is first created. Later calls with the same id
        // return the existing entry, and their headers are ignored.
        return map.getOrPut(id) {
            if (LoggerImpl.isTagEnabled(TAG)) {
                Log.d(
                    TAG,
                    "Creating DistributionEntry for id $id"
                ).also {
                    LoggerImpl.dispatchLog(
                        android.util.Log.DEBUG,
                        TAG, "Creating DistributionEntry for id $id"
                    )
                }
            }
            DistributionEntry(id, network, config, deviceType, headers, scope)
        }
    }

    companion object {
        private const val TAG = "THEO_Live"
    }
}
