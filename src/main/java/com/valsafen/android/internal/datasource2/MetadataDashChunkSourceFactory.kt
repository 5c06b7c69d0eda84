/*
 * Builds DASH chunk sources whose reads go through MetadataDataSource, so each DataSpec they open
 * carries a DataSpecMetadata with the media data type and the track type. The wrapper owns one
 * MetadataDataSource.Factory and hands it to a DefaultDashChunkSource.Factory. Configuration calls
 * pass straight through to that inner factory. createDashChunkSource first writes the track type
 * onto the shared metadata factory and then delegates.
 */
package com.valsafen.android.internal.datasource2

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.dash.BaseUrlExclusionList
import androidx.media3.exoplayer.dash.DashChunkSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.dash.PlayerEmsgHandler
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import androidx.media3.exoplayer.upstream.LoaderErrorThrower
import androidx.media3.extractor.text.SubtitleParser

/**
 * DashChunkSource Factory wrapper that ensures that the DataSource is a MetadataDataSource
 */
class MetadataDashChunkSourceFactory
/**
 * Creates a new instance of the factory.
 *
 * @param dataSourceFactory A data source factory that will be used to create media data sources.
 */
(dataSourceFactory: DataSource.Factory) : DashChunkSource.Factory {
    // One instance is shared by every chunk source this factory creates. Its dataType and
    // trackType are overwritten on each createDashChunkSource call. useForBandwidthMeasurement is
    // never set here, so it stays false.
    private val metadataDataSourceFactory: MetadataDataSource.Factory = MetadataDataSource.Factory(dataSourceFactory)
    // The inner factory does all the chunk-source work and only ever sees the metadata-wrapping
    // data source factory.
    private val chunkSourceFactory: DashChunkSource.Factory = DefaultDashChunkSource.Factory(metadataDataSourceFactory)

    // Forwards to the inner factory but returns this wrapper, so chained configuration calls keep
    // the metadata wrapping in place.
    override fun setSubtitleParserFactory(subtitleParserFactory: SubtitleParser.Factory): DashChunkSource.Factory {
        chunkSourceFactory.setSubtitleParserFactory(subtitleParserFactory)
        return this
    }

    override fun experimentalSetCodecsToParseWithinGopSampleDependencies(flags: Int): DashChunkSource.Factory {
        chunkSourceFactory.experimentalSetCodecsToParseWithinGopSampleDependencies(flags)
        return this
    }

    override fun experimentalParseSubtitlesDuringExtraction(parseSubtitlesDuringExtraction: Boolean): DashChunkSource.Factory {
        chunkSourceFactory.experimentalParseSubtitlesDuringExtraction(parseSubtitlesDuringExtraction)
        return this
    }

    override fun getOutputTextFormat(sourceFormat: Format): Format {
        return chunkSourceFactory.getOutputTextFormat(sourceFormat);
    }

    override fun createDashChunkSource(
            manifestLoaderErrorThrower: LoaderErrorThrower,
            manifest: DashManifest,
            baseUrlExclusionList: BaseUrlExclusionList,
            periodIndex: Int,
            adaptationSetIndices: IntArray,
            trackSelection: ExoTrackSelection,
            trackType: @C.TrackType Int,
            elapsedRealtimeOffsetMs: Long,
            enableEventMessageTrack: Boolean,
            closedCaptionFormats: List<Format>,
            playerEmsgHandler: PlayerEmsgHandler.PlayerTrackEmsgHandler?,
            transferListener: TransferListener?,
            playerId: PlayerId,
            cmcdConfiguration: CmcdConfiguration?
    ): DashChunkSource {
        // MetadataDataSource.Factory reads these fields only inside createDataSource, so they must
        // be set before delegating. A data source created later takes whatever the latest call
        // wrote. For example, a call with TRACK_TYPE_AUDIO followed by one with TRACK_TYPE_VIDEO
        // leaves sources created after the second call tagged as video.
        metadataDataSourceFactory.dataType = C.DATA_TYPE_MEDIA
        metadataDataSourceFactory.trackType = trackType
        // The trackType argument is also passed on unchanged, so the inner factory gets it
        // directly as well as through the metadata set above.
        return chunkSourceFactory.createDashChunkSource(
                manifestLoaderErrorThrower,
                manifest,
                baseUrlExclusionList,
                periodIndex,
                adaptationSetIndices,
                trackSelection,
                trackType,
                elapsedRealtimeOffsetMs,
                enableEventMessageTrack,
                closedCaptionFormats,
                playerEmsgHandler,
                transferListener,
                playerId,
                cmcdConfiguration
        )
    }
}
