/*
 * Callback that receives a DataSource's bytes, its possibly null DataSpec, and whether the
 * transfer is over the network.
 */
package com.valsafen.android.internal.upstream

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec

interface BytesReceivedListener {
    fun onBytesReceived(
        source: DataSource,
        dataSpec: DataSpec?,
        bytes: ByteArray,
        isNetwork: Boolean
    )
}
