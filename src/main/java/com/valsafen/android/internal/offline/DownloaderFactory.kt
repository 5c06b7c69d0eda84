/*
 * Turns a DownloadRequest into a media3 Downloader for HLS, DASH or progressive content, all
 * sharing the given cache data source factory and executor. The content type is inferred from the
 * request's URI and MIME type. The request is then converted to a MediaItem carrying its URI and
 * custom cache key, which the chosen downloader fetches into the cache.
 */
package com.valsafen.android.internal.offline

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.dash.offline.DashDownloader
import androidx.media3.exoplayer.hls.offline.HlsDownloader
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.Downloader
import androidx.media3.exoplayer.offline.ProgressiveDownloader
import java.util.concurrent.Executor

@OptIn(UnstableApi::class)
internal class DownloaderFactory(private val cacheDataSourceFactory: CacheDataSource.Factory, private val executor: Executor) : androidx.media3.exoplayer.offline.DownloaderFactory {

    /**
     * The URI and custom cache key are set regardless of copyUri; only the stream keys depend on
     * it.
     */
    fun toMediaItem(request: DownloadRequest, copyUri: Boolean = true): MediaItem {
        return MediaItem.Builder().apply {
            setUri(request.uri)
            if (copyUri) {
                // only copy the stream keys when requested
                setStreamKeys(request.streamKeys)
            }
            setCustomCacheKey(request.customCacheKey)
        }.build()
    }

    override fun createDownloader(request: DownloadRequest): Downloader {
        // Media3 infers the type from the MIME type or, failing that, the URI extension, so a
        // ".m3u8" URI maps to HLS; any type other than the three handled throws
        // IllegalArgumentException naming the type number.
        return when (val contentType: Int = Util.inferContentTypeForUriAndMimeType(request.uri, request.mimeType)) {
            C.CONTENT_TYPE_HLS -> HlsDownloader(toMediaItem(request), cacheDataSourceFactory, executor)
            C.CONTENT_TYPE_DASH -> DashDownloader(toMediaItem(request), cacheDataSourceFactory, executor)
            // Stream keys are left out for progressive content, which is downloaded as a single
            // file.
            C.CONTENT_TYPE_OTHER -> ProgressiveDownloader(toMediaItem(request, false), cacheDataSourceFactory, executor)
            else -> throw IllegalArgumentException("Unsupported type: $contentType")
        }
    }

}
