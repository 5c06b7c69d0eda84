/*
 * A Media3 DataSource that checks a PersistentStorage on each open before falling back to the
 * upstream source. It looks for stored manifests by URI, then stored segments by URI plus byte
 * range, then stored progressive files by URI. Cached bytes are served by the inner
 * CachedDataSource and files by a FileDataSource. Whichever source opened becomes
 * currentDataSource, which handles read, close, headers and uri. Storage lookups run inside
 * runBlocking, so open blocks its thread until they finish.
 */
package com.valsafen.android.internal.datasource

import android.content.ContentResolver
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.TransferListener
import com.valsafen.android.core.cache.PersistentStorage
import kotlinx.coroutines.runBlocking
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.min

@OptIn(UnstableApi::class)
internal class PersistentStorageDataSource(
        private val storage: PersistentStorage,
        private val upstreamDataSource: DataSource
) : DataSource {

    class PersistentStorageDataSourceFactory(
        private val storage: PersistentStorage,
        private val upstreamDataSourceFactory: DataSource.Factory
    ) : DataSource.Factory {

        override fun createDataSource(): PersistentStorageDataSource {
            val upstream = upstreamDataSourceFactory.createDataSource()
            return PersistentStorageDataSource(
                storage, upstream
            )
        }

    }

    /**
     * Holds the URI to report and a buffer whose position advances as bytes are read.
     */
    class CachedData(
        val uri: Uri,
        val data: ByteBuffer,
    )

    /**
     * Serves bytes from cachedData. The outer open must set it before calling open here, or
     * checkNotNull throws.
     */
    inner class CachedDataSource : BaseDataSource(false) {

        var cachedData: CachedData? = null

        override fun getUri(): Uri? {
            return cachedData?.uri
        }

        override fun getResponseHeaders(): Map<String, List<String>> {
            return emptyMap()
        }

        @Throws(IOException::class)
        override fun open(dataSpec: DataSpec): Long {
            val responseData = checkNotNull(cachedData)
            transferInitializing(dataSpec)

            var length: Long = dataSpec.length
            if (length == C.LENGTH_UNSET.toLong()) {
                // With an unset length, the size is limit minus position; e.g. 1000 bytes at
                // position 200 gives 800. A position past the limit gives a negative length and
                // the out-of-range error.
                length = responseData.data.limit() - dataSpec.position
            }
            if (length < 0) {
                throw DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
            }

            transferStarted(dataSpec)

            return length
        }

        @Throws(IOException::class)
        override fun read(target: ByteArray, offset: Int, length: Int): Int {
            val responseData = checkNotNull(cachedData)
            // A zero-length request returns 0 before the end-of-input check.
            if (length == 0) {
                return 0
            }

            if (!responseData.data.hasRemaining()) {
                return C.RESULT_END_OF_INPUT
            }

            // Reads at most the remaining bytes, so the last read can be shorter than requested.
            val bytesToRead = min(length, responseData.data.remaining())
            responseData.data.get(target, offset, bytesToRead)

            bytesTransferred(bytesToRead)

            return bytesToRead
        }

        @Throws(IOException::class)
        override fun close() {
            // transferEnded fires only while cachedData is set, so a second close does nothing.
            if (cachedData != null) {
                cachedData = null
                transferEnded()
            }
        }

    }
    private var currentDataSource: DataSource
    
    private val cacheDataSource = CachedDataSource()
    private val fileDataSource = FileDataSource()
    
    init {
        currentDataSource = upstreamDataSource
    }
    
    override fun addTransferListener(transferListener: TransferListener) {
        // The listener goes to all three sources because any of them may serve a given open.
        cacheDataSource.addTransferListener(transferListener)
        fileDataSource.addTransferListener(transferListener)
        upstreamDataSource.addTransferListener(transferListener)
    }
    
    // serves cached manifests, then cached segments, then stored progressive files, else the upstream source
    @Throws(IOException::class)
    override fun open(dataSpec: DataSpec): Long {
        val manifest = runBlocking {
            val key = CacheKeys.createManifestEntryKey(dataSpec)
            storage.manifests.getEntryWithKey(key)
        }
        if (manifest != null) {
            // The manifest is reported under its stored responseURL rather than dataSpec.uri.
            val url = Uri.parse(manifest.responseURL)
            val data = manifest.data.toByteArray()
            val byteBuffer = ByteBuffer.wrap(data)
            cacheDataSource.cachedData = CachedData(url, byteBuffer)
            currentDataSource = cacheDataSource
            return cacheDataSource.open(dataSpec)
        }
        
        val segment = runBlocking {
            val key = CacheKeys.createSegmentEntryKey(dataSpec)
            storage.segments.getEntryWithKey(key)
        }
        if (segment != null) {
            val url = dataSpec.uri
            // asReadOnlyBuffer gives a view with its own position, so reading it does not move the
            // stored buffer's position.
            val byteBuffer = segment.data.asReadOnlyBuffer();
            cacheDataSource.cachedData = CachedData(url, byteBuffer)
            currentDataSource = cacheDataSource
            return cacheDataSource.open(dataSpec)
        }
        
        val path = runBlocking {
            storage.progressives.getPathWithKey(dataSpec.uri.toString())
        }
        if (path != null) {
            // The stored path becomes a file URI; the rest of the DataSpec is kept, so position
            // and length apply to the file.
            val uri = Uri.Builder().run {
                scheme(ContentResolver.SCHEME_FILE)
                path(path)
                build()
            }
            currentDataSource = fileDataSource;
            return fileDataSource.open(dataSpec.withUri(uri))
        }
        
        // currentDataSource is reassigned on every open, so read and close always go to the source
        // chosen by the latest open.
        currentDataSource = upstreamDataSource;
        return upstreamDataSource.open(dataSpec)
    }

    @Throws(IOException::class)
    override fun read(target: ByteArray, offset: Int, length: Int): Int {
        return currentDataSource.read(target, offset, length)
    }

    override fun close() {
        currentDataSource.close()
    }

    override fun getResponseHeaders(): Map<String, List<String>> {
        return currentDataSource.responseHeaders
    }

    override fun getUri(): Uri? {
        return currentDataSource.uri
    }

}
