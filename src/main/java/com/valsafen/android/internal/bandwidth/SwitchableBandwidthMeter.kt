/*
 * Routes Media3 bandwidth metering to one of two backends: one built on DefaultBandwidthMeter, or
 * a ChunkedBandwidthMeter used for HESP sources. It also saves the latest estimate through
 * BandwidthStorage. Data sources report transfers to this object, and each transfer is pinned to
 * the backend that was active when it started. Only the active backend's samples reach
 * backendListener, which stores those that qualify and passes them on to the listeners added
 * through addEventListener.
 */
package com.valsafen.android.internal.bandwidth

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.BandwidthMeter.EventListener
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.upstream.BytesReceivedListener
import com.valsafen.android.internal.upstream.Media3BandwidthMeterBackend
import java.util.concurrent.ConcurrentHashMap

class SwitchableBandwidthMeter(context: Context) : BandwidthMeter, TransferListener, BytesReceivedListener {
    private val availableBandwidth = BandwidthStorage(context)
    /**
     * Seeded from the stored bandwidth, so the default backend starts from the last known value.
     * Set to null once a differing sample has been stored.
     */
    private var initialBitrateEstimate: Long? = availableBandwidth.storedBandwidth?.toLong()

    private val defaultBackend: Media3BandwidthMeterBackend
    private val hespBackend: ChunkedBandwidthMeter

    private val dispatcher = BandwidthMeter.EventListener.EventDispatcher()

    /**
     * Must run before the initializers below, because backend reads defaultBackend. Initializers
     * and init blocks execute in declaration order.
     */
    init {
        val defaultBuilder = DefaultBandwidthMeter.Builder(context)
        val estimate = initialBitrateEstimate
        if (estimate != null) {
            defaultBuilder.setInitialBitrateEstimate(estimate)
        }
        defaultBackend =
            DefaultBandwidthMeterBackend(defaultBuilder.build())
        hespBackend = ChunkedBandwidthMeter()
    }

    /**
     * Bound to the Looper of the thread that constructs this object, so construction throws
     * IllegalStateException on a thread without one. Backend samples are delivered on this
     * handler.
     */
    private val handler = Handler(
        checkNotNull(Looper.myLooper())
    )
    private var backend: Media3BandwidthMeterBackend = defaultBackend

    /** Backend that saw the start of each open transfer, so the rest of it goes to the same one. */
    private val transferBackends = ConcurrentHashMap<DataSource, Media3BandwidthMeterBackend>()

    /**
     * A transfer that started before a switch keeps its original backend. An unknown source falls
     * back to the currently active backend.
     */
    private fun backendFor(source: DataSource): Media3BandwidthMeterBackend = transferBackends[source] ?: backend

    private val backendListener = EventListener { elapsedMs, bytesTransferred, bitrateEstimate ->
        onBandwidthSample(elapsedMs, bytesTransferred, bitrateEstimate)
    }

    init {
        backend.addEventListener(handler, backendListener)
    }

    /**
     * A sample is stored only when both time and bytes are positive and the estimate differs from
     * the seed. For example, with a seed of 2000000, a sample of 2000000 is skipped and the seed
     * kept. A later 1500000 is stored and clears the seed, after which every positive sample is
     * stored. Listeners are notified either way.
     */
    private fun onBandwidthSample(elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long) {
        var storeNeeded = elapsedMs > 0 && bytesTransferred > 0
        if (storeNeeded) {
            storeNeeded = initialBitrateEstimate == null || initialBitrateEstimate != bitrateEstimate
        }
        if (storeNeeded) {
            initialBitrateEstimate = null
            /* The stored value is used as the initial estimate of later meters. */
            availableBandwidth.setStoredBandwidth(bitrateEstimate.toDouble())
        }
        dispatcher.bandwidthSample(elapsedMs, bytesTransferred, bitrateEstimate)
    }

    /**
     * Returning this makes data sources feed the routing methods below rather than a backend
     * directly.
     */
    override fun getTransferListener(): TransferListener {
        return this
    }

    override fun addEventListener(eventHandler: Handler, eventListener: EventListener) {
        dispatcher.addListener(eventHandler, eventListener)
    }

    override fun getBitrateEstimate(): Long {
        return backend.bitrateEstimate
    }

    /**
     * Not recorded in transferBackends; only onTransferStart pins a source to a backend.
     */
    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        backend.onTransferInitializing(source, dataSpec, isNetwork)
    }

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        val target = backend
        transferBackends[source] = target
        target.onTransferStart(source, dataSpec, isNetwork)
    }

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        backendFor(source).onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred)
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        (transferBackends.remove(source) ?: backend).onTransferEnd(source, dataSpec, isNetwork)
    }

    override fun onBytesReceived(source: DataSource, dataSpec: DataSpec?, bytes: ByteArray, isNetwork: Boolean) {
        backendFor(source).onBytesReceived(source, dataSpec, bytes, isNetwork)
    }

    override fun removeEventListener(eventListener: EventListener) {
        dispatcher.removeListener(eventListener)
    }

    /**
     * Resets only the chunk-based backend; the default backend and the stored bandwidth are left
     * as they are.
     */
    fun reset() {
        hespBackend.reset()
    }

    /**
     * Switches between the default way of calculating bandwidth and the chunk-based calculation used for HESP sources.
     *
     * @param sourceType The type of source being used currently.
     */
    fun switchSourceType(sourceType: SourceType) {
        val targetBackend: Media3BandwidthMeterBackend = when (sourceType) {
            SourceType.HESP -> hespBackend
            else -> defaultBackend
        }
        // Moving backendListener means only the active backend's samples reach onBandwidthSample.
        // Open transfers stay with the backend recorded in transferBackends.
        if (backend != targetBackend) {
            backend.removeEventListener(backendListener)
            backend = targetBackend
            targetBackend.addEventListener(handler, backendListener)
        }
    }

}
