/*
 * Adapts a DefaultBandwidthMeter to the Media3BandwidthMeterBackend interface. It forwards
 * listener registration, estimate queries and the transfer callbacks to the wrapped meter. The
 * only exception is onBytesReceived, which is dropped, because the default meter counts byte
 * totals through onBytesTransferred. getTransferListener hands out the default meter's own
 * listener, so callbacks delivered to that listener never pass through this wrapper.
 */
package com.valsafen.android.internal.bandwidth

import android.os.Handler
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.valsafen.android.internal.upstream.Media3BandwidthMeterBackend

/**
 * Holds no state of its own; the estimate comes entirely from defaultMeter.
 */
internal class DefaultBandwidthMeterBackend(private val defaultMeter: DefaultBandwidthMeter) :
    Media3BandwidthMeterBackend {
    override fun getTransferListener(): TransferListener {
        return defaultMeter.transferListener
    }

    override fun getBitrateEstimate(): Long {
        return defaultMeter.bitrateEstimate
    }

    override fun addEventListener(eventHandler: Handler, eventListener: BandwidthMeter.EventListener) {
        defaultMeter.addEventListener(eventHandler, eventListener)
    }

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        defaultMeter.removeEventListener(eventListener)
    }

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        defaultMeter.onTransferInitializing(source, dataSpec, isNetwork)
    }

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        defaultMeter.onTransferStart(source, dataSpec, isNetwork)
    }

    override fun onBytesReceived(source: DataSource, dataSpec: DataSpec?, bytes: ByteArray, isNetwork: Boolean) {
        // do nothing, default does not need data
    }

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        // Byte counts reach the default meter only through this call.
        defaultMeter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred)
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        defaultMeter.onTransferEnd(source, dataSpec, isNetwork)
    }
}
