/*
 * Estimates throughput from the timing of individual network reads rather than whole transfers.
 * onTransferStart opens per-request state keyed by the (DataSource, DataSpec) pair.
 * onBytesReceived measures the gap since the previous read of that request and feeds qualifying
 * reads to BandwidthEstimator. onTransferEnd drops that state. Each qualifying sample also reaches
 * listeners registered through addEventListener. Reads are measured only for requests whose
 * onTransferStart has run, since a request without a scanner is skipped.
 */
package com.valsafen.android.internal.bandwidth

import android.os.Handler
import android.os.SystemClock
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.valsafen.android.internal.datasource2.DataSpecMetadata
import com.valsafen.android.internal.upstream.Media3BandwidthMeterBackend
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds
import java.util.concurrent.ConcurrentHashMap

// Chunks smaller than this are not used for estimation.
private const val MIN_BYTES = 1000

/**
 * Collects data and provides bitrate estimation.
 * Operates on data level.
 */
class ChunkedBandwidthMeter : Media3BandwidthMeterBackend {
    private val bitrateEstimator = BandwidthEstimator()
    private val eventDispatcher = BandwidthMeter.EventListener.EventDispatcher()

    /**
     * One box scanner per request, so mdat boundaries are tracked only across the reads of that
     * request.
     */
    private val requestChunker: MutableMap<Pair<DataSource, DataSpec>, MdatBoxScanner> = ConcurrentHashMap()
    /**
     * Time of the last read, or of the transfer start, for each request; each read's duration is
     * measured from this value.
     */
    private val requestChunkTime: MutableMap<Pair<DataSource, DataSpec>, Duration> = ConcurrentHashMap()

    /**
     * The meter itself receives the transfer callbacks below.
     */
    override fun getTransferListener(): TransferListener = this

    override fun addEventListener(eventHandler: Handler, eventListener: BandwidthMeter.EventListener) {
        eventDispatcher.addListener(eventHandler, eventListener)
    }

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        eventDispatcher.removeListener(eventListener)
    }

    override fun getBitrateEstimate(): Long {
        return bitrateEstimator.getEstimate()
    }

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        // Nothing needed.
    }

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        // Setup timing stats
        val key = Pair(source, dataSpec)
        // Starting a request whose key is equal to an existing one replaces both its scanner and
        // its timestamp.
        requestChunker[key] = MdatBoxScanner()
        requestChunkTime[key] = SystemClock.elapsedRealtimeNanos().nanoseconds
    }

    override fun onBytesReceived(source: DataSource, dataSpec: DataSpec?, bytes: ByteArray, isNetwork: Boolean) {
        // Update timing stats.
        if (!isNetwork) {
            return
        }

        // Only reads whose DataSpec carries DataSpecMetadata with useForBandwidthMeasurement set
        // are measured; other reads leave the timestamps untouched.
        val metadata = dataSpec?.customData as? DataSpecMetadata ?: return
        if (metadata.useForBandwidthMeasurement) {
            val bytesRead = bytes.size
            val request = Pair(source, dataSpec!!)

            // Time elapsed since the previous chunk of this request.
            val now = SystemClock.elapsedRealtimeNanos().nanoseconds
            val startTime = requestChunkTime[request]
            if (startTime != null) {
                val duration = now - startTime
                // The timestamp advances before any filtering, so a skipped read's time is not
                // added to the next sample.
                requestChunkTime[request] = now
                val bytesChecker = requestChunker[request] ?: return

                // Every read goes through the scanner, even one too small to count, so the
                // scanner's box position stays in step with the stream. For example, a 2000-byte
                // read that arrives 20 ms after the last one and holds no mdat header adds a
                // 2000-byte / 20 ms sample, while a 900-byte read is dropped.
                val results = bytesChecker.processData(bytes)
                // Skip chunks that start a new mdat box or are too small.
                if (!results.didStartNewMdat && bytesRead >= MIN_BYTES) {
                    bitrateEstimator.addEstimate(bytesRead, duration)
                    // Reports the elapsed milliseconds, the byte count and the estimate, which
                    // already includes this sample.
                    eventDispatcher.bandwidthSample(duration.inWholeMilliseconds.toInt(), bytesRead.toLong(), getBitrateEstimate())
                }
            } else {
                // Without a stored timestamp, this read only starts the clock.
                requestChunkTime[request] = now
            }
        }
    }

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        // Do nothing.
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        // This cleans up our anchor.
        val request = Pair(source, dataSpec)
        // Both entries are removed, so a later transfer with an equal key starts fresh.
        requestChunker.remove(request)
        requestChunkTime.remove(request)
    }

    /**
     * Resets the estimator.
     */
    fun reset() {
        // Only the estimator is reset; per-request timing and scanner state are kept.
        bitrateEstimator.reset()
    }
}
