/*
 * Wraps a Media3 DownloadManager and keeps its own map of downloads by request id, filled from the
 * manager's current downloads and, for completed and failed ones, straight from the download
 * index. The manager is paused at construction and only resumed after onInitialized has loaded
 * every download and stopped the queued or running ones, so nothing downloads before the stored
 * state is known. Callers must wait for ensureInitialized, because the public operations check
 * that the manager is initialized and throw otherwise. Manager callbacks update the map and are
 * forwarded to registered Listeners, while removals done only to delete files are hidden from
 * them.
 */
package com.valsafen.android.internal.cache.media3

import kotlinx.coroutines.Dispatchers

import android.content.Context
import android.util.Log

import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheKeyFactory
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.WritableDownloadIndex
import androidx.media3.exoplayer.scheduler.Requirements

import androidx.media3.database.DatabaseIOException

import com.valsafen.android.api.event.cache.CacheEvent
import com.valsafen.android.internal.datasource2.ExoHttpDataSource
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.flow.LoggerImpl as LogDispatcher
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.offline.DownloaderFactory
import com.valsafen.android.internal.offline.copy

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

import kotlinx.coroutines.Job
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * An [ExoPlayer DownloadManager] wrapper.
 */
class ExoDownloadManager(
    context: Context,
    private val network: DefaultNetwork,
    private val cache: Cache,
    private val cacheKeyFactory: CacheKeyFactory,
    private val downloadIndex: WritableDownloadIndex,
) : EventDispatcherImpl<CacheEvent<*>>(),
    DownloadManager.Listener {

    /**
     * Listener for content download events.
     */
    interface Listener {
        /**
         * Invoked when [download] has been changed, which can imply that that its state or progress fields have
         * been updated.
         *
         * @param download   The updated Download.
         * @param finalException The reason the download task finished, or `null` if it finished successfully.
         */
        fun onDownloadChanged(download: Download, finalException: Exception?)

        /**
         * Invoked when [download] has been removed.
         *
         * @param download the removed [Download]
         */
        fun onDownloadRemoved(download: Download)
    }

    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop is iterating.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    /**
     * Six threads, shared by all downloaders that DownloaderFactory creates.
     */
    private val downloadExecutor = Executors.newFixedThreadPool(6)
    private val job: CompletableJob = Job()
    /**
     * Work launched here runs on the main thread; the parent job also owns the initialized
     * deferred.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /** Completes when the download manager has been initialized and all downloads were received. */
    private val initialized = CompletableDeferred<Boolean>(job)

    private val downloadManager = DownloadManager(
            /* context = */ context,
            /* downloadIndex = */ downloadIndex,
            /* downloaderFactory = */ DownloaderFactory(
                    cacheDataSourceFactory = CacheDataSource.Factory().also {
                        it.setCache(cache)
                        it.setCacheKeyFactory(cacheKeyFactory)
                        it.setUpstreamDataSourceFactory(DefaultDataSource.Factory(context, ExoHttpDataSource.Factory(network)))
                    },
                    executor = downloadExecutor
            )
    ).apply {
        // Blocks any download from starting until onInitialized has applied stop reasons and calls
        // resumeDownloads.
        pauseDownloads()
        addListener(this@ExoDownloadManager)
    }

    /** All downloads, indexed by requestId. */
    private val downloadByRequestId = mutableMapOf<String, Download>()

    /** During reconfigurations, keep track which downloads we removed temporarily so events do not trigger. */
    private val temporarilyRemovedDownloads = mutableSetOf<DownloadRequest>()

    /**
     * Suspends until onInitialized has loaded the terminal downloads and resumed the manager; call
     * it before any method that checks isInitialized.
     */
    suspend fun ensureInitialized() {
        initialized.await()
    }

    /** Fetch a download by a custom requestId. */
    fun getDownloadByRequestId(id: String): Download? {
        check(downloadManager.isInitialized)
        return downloadByRequestId[id]
    }

    fun addListener(listener: Listener) {
        this.listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        this.listeners.remove(listener)
    }

    /**
     * The manager applies the stop reason asynchronously, so the map entry is replaced with a copy
     * carrying the new value right away; a later onDownloadChanged overwrites it with the
     * manager's own state.
     */
    private fun updateStopReason(requestId: String, stopReason: Int) {
        downloadManager.setStopReason(requestId, stopReason)
        downloadByRequestId[requestId]?.let {
            if (it.stopReason != stopReason) {
                downloadByRequestId[requestId] = copy(it,
                        stopReason = stopReason
                )
            }
        }
    }

    private fun notifyDownloadChanged(download: Download, e: Exception? = null) {
        this.listeners.forEach {
            it.onDownloadChanged(
                    download = download,
                    finalException = e
            )
        }
    }

    private fun notifyDownloadRemoved(download: Download) {
        this.listeners.forEach {
            it.onDownloadRemoved(download)
        }
    }

    fun pauseDownload(requestId: String) {
        check(downloadManager.isInitialized)
        // Any non-zero stop reason keeps the download stopped; 1000 is the value this class uses
        // for paused.
        updateStopReason(requestId, 1000)
    }

    fun resumeDownload(requestId: String) {
        check(downloadManager.isInitialized)
        // Zero clears the stop reason so the download can run again.
        updateStopReason(requestId, 0)
    }

    fun removeDownload(request: DownloadRequest) {
        check(downloadManager.isInitialized)

        // Dropping any earlier temporary mark makes this removal reach the listeners and the map.
        temporarilyRemovedDownloads.remove(request)

        downloadManager.removeDownload(request.id)
    }

    fun removeDownloadedFiles(request: DownloadRequest) {
        check(downloadManager.isInitialized)

        /* Do not emit onDownloadRemoved for reconfigurations. */
        temporarilyRemovedDownloads.add(request)

        downloadManager.removeDownload(request.id)

        /* Add the request again, paused, so it can be downloaded again. */
        downloadManager
                .addDownload(request,
                        1000
                )
    }

    fun addOrUpdateDownload(request: DownloadRequest) {
        check(downloadManager.isInitialized)

        // Keeps the current stop reason, so an updated paused download stays paused and a resumed
        // one (stop reason 0) keeps running; a request not yet known starts stopped with 1000.
        val stopReason = downloadByRequestId[request.id]?.stopReason ?: 1000
        downloadManager
                .addDownload(
                        request,
                        stopReason
                )
    }

    /**
     * Reads the index on the IO dispatcher. A database failure is logged when the tag is enabled
     * and yields an empty list, so initialization still completes without terminal downloads.
     */
    suspend fun getTerminalDownloads(): List<Download> =
            scope.async(Dispatchers.IO) {
                try {
                    /* Completed and failed downloads. */
                    downloadIndex.getDownloads(3, 4).use { cursor ->
                        buildList(cursor.count) {
                            while (cursor.moveToNext()) {
                                add(cursor.download)
                            }
                        }
                    }
                } catch (e: DatabaseIOException) {
                    if (LogDispatcher.isTagEnabled("THEO_Cache")) {
                        val message = "Failed to load terminal downloads: ${e.message}"
                        Log.e("THEO_Cache", message, e)
                        LogDispatcher.dispatchLog(6, "THEO_Cache", message)
                    }
                    emptyList()
                }
            }.await()

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, e: Exception?) {
        // Any change event ends a temporary removal, including the re-add that follows
        // removeDownloadedFiles.
        temporarilyRemovedDownloads.remove(download.request)
        downloadByRequestId[download.request.id] = download
        notifyDownloadChanged(download, e)
    }

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
        // remove returns true only when the request was marked, which consumes the mark and
        // suppresses this single event.
        val wasTemporarilyRemoved = temporarilyRemovedDownloads.remove(download.request)
        if (!wasTemporarilyRemoved) {
            downloadByRequestId.remove(download.request.id)
            notifyDownloadRemoved(download)
        }
    }

    override fun onInitialized(downloadManager: DownloadManager) {
        check(downloadManager.isInitialized)
        downloadManager
                .currentDownloads
                .forEach { download ->
                    downloadByRequestId[download.request.id] = download
                    // Downloads in these states get the pause stop reason before resumeDownloads,
                    // so restoring the index does not restart them.
                    if (download.state == 0 || download.state == 2) {
                        pauseDownload(download.request.id)
                    }
                }
        // Runs after onInitialized returns; resuming, completing initialized and notifying happen
        // only after the terminal downloads are merged into the map.
        scope.launch {

            /*
             * Query the downloadIndex directly instead of the downloadManager, as completed and failed downloads
             * are never returned from DownloadManager.
             */
            for (download in getTerminalDownloads()) {
                // Entries for the same request id from the index replace those taken from
                // currentDownloads.
                downloadByRequestId[download.request.id] = download
            }

            downloadManager.resumeDownloads()

            /* Signal that initialization was completed. */
            initialized.complete(true)
            // Every known download, active or terminal, is reported once to the listeners
            // registered at this point, each without an exception.
            downloadByRequestId.forEach { (_, download) ->
                notifyDownloadChanged(
                        download = download
                )
            }
        }
    }

    override fun onRequirementsStateChanged(downloadManager: DownloadManager, requirements: Requirements, requirementsResult: Int) {
        // Zero is treated as nothing to report; any other result is only logged, not forwarded to
        // listeners.
        if (requirementsResult == 0) {
            return
        }
        if (LogDispatcher.isTagEnabled("THEO_Cache")) {
            val message = "Caching paused because of requirements that are not met: $requirementsResult"
            Log.v("THEO_Cache", message)
            LogDispatcher.dispatchLog(2, "THEO_Cache", message)
        }
    }
}
