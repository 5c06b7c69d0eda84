/*
 * Runs one media load on a Loader thread and feeds the bytes to an extractor. The constructor
 * wraps a new data source in a StatsDataSource and reports transfers to the given listener. load
 * opens that source at dataSpec and then calls extractor.read until a call returns anything other
 * than 0 (continue) or cancelLoad is called from another thread. The source is closed whether
 * reading ends normally or throws.
 */
package com.valsafen.android.internal.hesp3

import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSourceUtil
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.StatsDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.DefaultExtractorInput

@OptIn(UnstableApi::class)
class ExtractorLoadable : Loader.Loadable {
    val trackFormat: Format
    val dataSource: StatsDataSource
    val dataSpec: DataSpec
    val extractor: Extractor
    val trackSelection: ExoTrackSelection
    val loadTaskId: Long
    val dataType: Int

    /**
     * Volatile so that a cancelLoad call on another thread is seen by the loop in load. The flag
     * is only checked between read calls, so a read already in progress still finishes.
     */
    @Volatile
    private var loadCanceled: Boolean

    constructor(
        dataSourceFactory: DataSource.Factory,
        dataSpec: DataSpec,
        extractor: Extractor,
        transferListener: TransferListener,
        trackFormat: Format,
        trackSelection: ExoTrackSelection,
        dataType: Int
    ) {

        loadCanceled = false
        this.trackFormat = trackFormat
        this.dataSpec = dataSpec
        this.extractor = extractor
        this.trackSelection = trackSelection
        this.dataType = dataType
        dataSource = StatsDataSource(dataSourceFactory.createDataSource())
        // Each instance gets a new id, which identifies this load in load events.
        loadTaskId = LoadEventInfo.getNewId()
        dataSource.addTransferListener(transferListener)
    }

    override fun cancelLoad() {
        loadCanceled = true
    }

    override fun load() {
        try {
            // The input starts at dataSpec.position. The length passed in is whatever open
            // returns, which can be C.LENGTH_UNSET if the length is unknown.
            val input = DefaultExtractorInput(
                dataSource, dataSpec.position, dataSource.open(dataSpec)
            )
            val positionHolder = PositionHolder()
            var result = 0
            // Keep reading until the extractor stops asking for more or the load is canceled.
            while (result == 0 && !loadCanceled) {
                result = extractor.read(input, positionHolder)
            }
        } finally {
            // closeQuietly ignores errors from close, so an exception thrown during reading is not
            // replaced by one from closing.
            DataSourceUtil.closeQuietly(dataSource)
        }
    }

}
