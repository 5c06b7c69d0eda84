/*
 * Fetches a distribution description from a discovery service and holds the pending result as a
 * Deferred. The constructor starts a fetch at once through update. getCurrentResult starts a new
 * fetch when the previous Deferred ended with a failure (flagged by its completion handler) or
 * when sixty minutes have passed since the last start. fetch runs in the supplied scope and moves
 * on to the next discovery URL on not-found. fetchDistribution builds the request URL, parses the
 * body as a distribution or a publication, and copies the target latency onto each endpoint.
 */
package com.valsafen.android.internal.distribution

import android.net.Uri
import android.util.Log
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.theolive.DeletedDistributionException
import com.valsafen.android.internal.theolive.Distribution
import com.valsafen.android.internal.theolive.DistributionNotFoundException
import com.valsafen.android.internal.theolive.Publication
import com.valsafen.android.internal.theolive.mapToDistribution
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import java.io.IOException
import java.net.URL
import kotlin.time.Duration.Companion.minutes
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class DistributionEntry(
    private val distributionId: String,
    private val network: DefaultNetwork,
    private val config: THEOLiveConfig,
    private val deviceType: String,
    private val headers: Map<String, String>,
    private val scope: CoroutineScope
) {

    /**
     * Replaced on every update. It is set before use because init calls update once the fields
     * above are initialised.
     */
    private lateinit var result: Deferred<Distribution>
    /**
     * Written by the completion handler, which may run on another thread, and read by
     * getCurrentResult.
     */
    @Volatile
    private var isError: Boolean = false;
    private var creationTime = TimeSource.Monotonic.markNow()

    init {
        update()
    }

    fun fetch(): Deferred<Distribution> {
        return scope.async {
            // The list always holds one URL: the configured discovery URL, or the default when
            // that is null or empty.
            if (config.discoveryUrl.isNullOrEmpty()) {
                listOf(DEFAULT_DISCOVERY_URL)
            } else {
                listOf(config.discoveryUrl!!)
            }.forEach { url ->
                try {
                    return@async fetchDistribution(
                        distributionId, url, headers, mapOf(
                            Pair("deviceType", deviceType),
                            Pair("osName", "android"),
                            Pair("sdkType", "native"),
                        )
                    )
                } catch (error: DistributionNotFoundException) {
                    // try the next discovery url
                }
            }
            // Reached only when every URL raised DistributionNotFoundException; any other
            // exception leaves the loop at once and fails the Deferred.
            throw DistributionNotFoundException()
        }
    }

    suspend fun fetchDistribution(
        id: String,
        discoveryUrl: String,
        headers: Map<String, String>,
        queryParams: Map<String, String> = emptyMap()
    ): Distribution {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.d(TAG, "fetchDistribution id $id").also {
                LoggerImpl.dispatchLog(
                    android.util.Log.DEBUG,
                    TAG, "fetchDistribution id $id"
                )
            }
        }
        // The id becomes a new path segment and each query parameter is encoded, e.g. id abc on a
        // base ending in publications/ gives
        // .../publications/abc?deviceType=...&osName=android&sdkType=native.
        val url = Uri.parse(discoveryUrl)
            .buildUpon()
            .appendPath(id)
            .apply {
                queryParams.forEach {
                    this.appendQueryParameter(it.key, it.value)
                }
            }
            .build().toString()
            .let {
                URL(it)
            }

        val request = network.createInterceptableRequest("GET", url, headers.toMutableMap())
        return request.use {
            try {
                if (LoggerImpl.isTagEnabled(TAG)) {
                    Log.d(TAG, "fetching from $url").also {
                        LoggerImpl.dispatchLog(
                            android.util.Log.DEBUG,
                            TAG, "fetching from $url"
                        )
                    }
                }
                val response = it.open()
                if (response.status == 200) {
                    val body = response.getBody()
                    val bodyText = body.decodeToString()

                    // The body format is chosen from the request path: a path containing
                    // "distributions" is parsed as a Distribution, and any other path as a
                    // Publication converted by mapToDistribution.
                    val distribution = if (it.url.path.contains("distributions")) {
                        ValsaFenSerializer.fromJson(
                            bodyText,
                            Distribution::class.java
                        )
                    } else {
                        ValsaFenSerializer.fromJson(
                            bodyText,
                            Publication::class.java
                        ).mapToDistribution()
                    }

                    // map is used only for its side effect: every endpoint receives the
                    // distribution-level target latency.
                    distribution.endpoints.map { endpoint ->
                        endpoint.targetLatency = distribution.targetLatency
                    }

                    // A deleted distribution fails with its own exception rather than not-found,
                    // so fetch does not try another URL for it.
                    if (distribution.deleted) {
                        throw DeletedDistributionException()
                    }

                    distribution
                } else {
                    // Non-200 statuses and I/O failures are both reported as not-found, which lets
                    // fetch continue with its next URL.
                    throw DistributionNotFoundException()
                }
            } catch (error: IOException) {
                throw DistributionNotFoundException()
            }
        }
    }

    suspend fun await(): Distribution {
        return getCurrentResult().await()
    }

    fun getCurrentResult(): Deferred<Distribution> {
        // A failed or expired result is replaced by a fresh fetch; otherwise the existing Deferred
        // is returned, even if it is still running.
        if (isError || isExpired()) {
            update()
        }
        return result
    }

    fun isExpired(): Boolean {
        // Measured on a monotonic clock from the last update, so changes to the wall clock do not
        // affect expiry.
        return creationTime.elapsedNow() > 60.minutes
    }

    fun cancel() {
        getCurrentResult().cancel()
    }

    fun update() {
        // The flag and timestamp are reset before the new fetch starts, so the new result is not
        // treated as failed or expired straight away.
        isError = false;
        creationTime = TimeSource.Monotonic.markNow()
        result = fetch()
        // A non-null cause means failure or cancellation, and the next getCurrentResult call will
        // then fetch again.
        result.invokeOnCompletion {
            if (it != null) {
                isError = true
            }
        }
    }

    companion object {
        private const val TAG = "THEO_Live"
        private
        const val DEFAULT_DISCOVERY_URL = "https://discovery.example/v2/publications/"
    }
}
