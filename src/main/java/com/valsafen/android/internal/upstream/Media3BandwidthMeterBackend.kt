/*
 * Joins Media3's BandwidthMeter and TransferListener with BytesReceivedListener into one contract.
 * A single object can then take transfer events and raw bytes from data sources and also report a
 * bitrate estimate to the player.
 */
package com.valsafen.android.internal.upstream

import android.os.Handler
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter

interface Media3BandwidthMeterBackend : BandwidthMeter, TransferListener, BytesReceivedListener {
    override fun addEventListener(eventHandler: Handler, eventListener: BandwidthMeter.EventListener)

    override fun getBitrateEstimate(): Long

    override fun getTransferListener(): TransferListener?

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int)

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean)

    /**
     * Under the Media3 contract, each transfer reports initializing, then start, then byte counts,
     * then end.
     */
    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean)

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean)

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener)
}
