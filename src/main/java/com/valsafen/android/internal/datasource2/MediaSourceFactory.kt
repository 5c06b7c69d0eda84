/*
 * Builds the Media3 media sources for items created by Media3ContentPlayer. The item's MIME type
 * picks an HLS, DASH, HESP or progressive factory, and any side-loaded text tracks are merged into
 * the result. Each per-format factory is created lazily on first use and shares the subtitle
 * parser and CMCD settings through configureFactory. The DRM provider and load error policy kept
 * by the setters are pushed onto the chosen factory on every createMediaSource call, so they must
 * be set before items are created. Source details travel in the item's metadata extras as a
 * SourceBundle, which both createMediaSource and the CMCD factory require.
 */
package com.valsafen.android.internal.datasource2

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleExtractor
import com.valsafen.android.api.cmcd.CMCDTransmissionMode
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.internal.adapter.ExoTextTrackMetadata
import com.valsafen.android.internal.dash.CaptionDashManifestParser
import com.valsafen.android.internal.hesp3.HespMediaSource
import com.valsafen.android.internal.subtitle.SubtitleSniffingExtractor
import com.valsafen.android.internal.subtitle.UnknownSubtitleExtractor
import androidx.media3.extractor.DefaultExtractorsFactory
import java.util.UUID

internal class MediaSourceFactory(
    private val dataSourceFactory: DataSource.Factory
) : MediaSource.Factory {

    private val extractorsFactory = DefaultExtractorsFactory()
    private val subtitleParserFactory = DefaultSubtitleParserFactory()

    /**
     * Chunkless preparation is off, so HLS preparation loads media segments to learn track formats
     * rather than relying only on playlist attributes.
     */
    private val hlsMediaSourceFactory by lazy {
        HlsMediaSource.Factory(MetadataDataSourceFactory(dataSourceFactory)).apply {
            configureFactory(this)
            setAllowChunklessPreparation(false)
        }
    }

    /**
     * Manifest loads are tagged as manifest data on their data source, and the DASH manifest goes
     * through a caption-aware parser.
     */
    private val dashMediaSourceFactory by lazy {
        val chunkSourceFactory = MetadataDashChunkSourceFactory(dataSourceFactory)
        val manifestDataSourceFactory = MetadataDataSource.Factory(dataSourceFactory).apply {
            dataType = C.DATA_TYPE_MANIFEST
        }
        DashMediaSource.Factory(chunkSourceFactory, manifestDataSourceFactory).apply {
            configureFactory(this)
            setManifestParser(CaptionDashManifestParser())
        }
    }

    private val hespMediaSourceFactory by lazy {
        HespMediaSource.Factory(dataSourceFactory).apply {
            configureFactory(this)
        }
    }

    private val progressiveMediaSourceFactory by lazy {
        ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).apply {
            configureFactory(this)
        }
    }

    private var drmSessionManagerProvider: DrmSessionManagerProvider? = null
    private var loadErrorHandlingPolicy: LoadErrorHandlingPolicy? = null

    /**
     * DISABLED returns null, so that item gets no CMCD. Otherwise each call creates a new random
     * session id, uses the item's media id as content id, and sends the data either as query
     * arguments or as request headers. Missing extras fail the checkNotNull with an
     * IllegalStateException.
     */
    private val cmcdConfigurationFactory = CmcdConfiguration.Factory { mediaItem ->
        val bundle = checkNotNull(mediaItem.mediaMetadata.extras)
        val sourceBundle = SourceBundle.fromBundle(bundle)

        val useQueryArguments = when (sourceBundle.typedSource.cmcdTransmissionMode) {
            CMCDTransmissionMode.DISABLED -> return@Factory null

            CMCDTransmissionMode.HTTP_HEADER -> false

            CMCDTransmissionMode.QUERY_ARGUMENT -> true
        }

        CmcdConfiguration(
            /* sessionId = */ UUID.randomUUID().toString(),
            /* contentId = */ mediaItem.mediaId,
            /* requestConfig = */ EmptyCmcdListener(),
            /* transmissionMode = */ if (useQueryArguments) {
                CmcdConfiguration.MODE_QUERY_PARAMETER
            } else {
                CmcdConfiguration.MODE_REQUEST_HEADER
            }
        )
    }

    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSourceFactory {
        this.drmSessionManagerProvider = drmSessionManagerProvider
        return this
    }

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSourceFactory {
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy
        return this
    }

    /**
     * Each description becomes a progressive source merged beside the main one. When the parser
     * factory supports the built format, a plain subtitle extractor is used; otherwise a sniffing
     * extractor is tried before the unknown-subtitle fallback. The load error policy in effect at
     * call time is applied to each of them.
     */
    fun attachTextTracks(source: MediaSource, textTracks: List<TextTrackDescription>): MediaSource {
        return MergingMediaSource(source, *textTracks.map { textTrack ->
            val uri = Uri.parse(textTrack.src)
            val textTrackMetadata = ExoTextTrackMetadata(uri, textTrack.kind)
            val textFormat = Format.Builder()
                .setLanguage(textTrack.srclang)
                .setLabel(textTrack.label)
                .setSelectionFlags(if (textTrack.isDefault) 1 else 0)
                // Setting text track metadata.
                .setMetadata(Metadata(textTrackMetadata))
                .build()
            val extractorsFactory = ExtractorsFactory {
                if (subtitleParserFactory.supportsFormat(textFormat)) arrayOf<Extractor>(
                    SubtitleExtractor(subtitleParserFactory.create(textFormat), textFormat)
                ) else arrayOf<Extractor>(
                    SubtitleSniffingExtractor(textFormat, subtitleParserFactory),
                    UnknownSubtitleExtractor(textFormat)
                )
            }
            ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).let { textTask ->
                loadErrorHandlingPolicy?.let { loadErrorHandlingPolicy -> textTask.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy) }
                textTask.createMediaSource(MediaItem.fromUri(uri))
            }
        }.toTypedArray())
    }

    /**
     * Shared setup for every per-format factory: one subtitle parser factory, the CMCD factory,
     * and subtitle parsing during extraction.
     */
    fun configureFactory(factory: MediaSource.Factory): MediaSource.Factory {
        return factory.apply {
            setSubtitleParserFactory(subtitleParserFactory)
            setCmcdConfigurationFactory(cmcdConfigurationFactory)
            experimentalParseSubtitlesDuringExtraction(true)
        }
    }

    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
        // Get ValsaFen specific source bundle from exoplayer media item.
        val bundle = checkNotNull(mediaItem.mediaMetadata.extras)
        val sourceBundle = SourceBundle.fromBundle(bundle)

        // An item without a local configuration or MIME type fails here with an
        // IllegalStateException.
        val mimeType = checkNotNull(checkNotNull(mediaItem.localConfiguration).mimeType)
        // The strings match what getAsExoMimeType produces for HLS and DASH, and every unmatched
        // type, including the progressive formats, falls to the progressive factory.
        val factory = when (mimeType) {
            "application/x-mpegURL" -> hlsMediaSourceFactory
            "application/dash+xml" -> dashMediaSourceFactory
            SourceType.HESP.mimeType -> hespMediaSourceFactory
            else -> progressiveMediaSourceFactory
        }

        drmSessionManagerProvider?.let { provider ->
            factory.setDrmSessionManagerProvider(provider)
        }

        loadErrorHandlingPolicy?.let { policy ->
            factory.setLoadErrorHandlingPolicy(policy)
        }

        val mediaSource = factory.createMediaSource(mediaItem)

        // use plain media source if no text tracks.
        if (sourceBundle.textTracks.isEmpty()) {
            return mediaSource
        }
        // Else attach text tracks to media source.
        else {
            return attachTextTracks(mediaSource, sourceBundle.textTracks)
        }
    }

    override fun getSupportedTypes(): IntArray {
        return intArrayOf(
            C.TYPE_HLS,
            C.TYPE_DASH,
            C.TYPE_OTHER
        )
    }

    /**
     * Request config with no behaviour of its own, so the interface defaults decide what CMCD data
     * is sent.
     */
    private class EmptyCmcdListener : CmcdConfiguration.RequestConfig
}
