/*
 * Caches one media source for offline playback through a Media3 download manager and, for
 * persistent Widevine licenses, also downloads and stores the offline license. init records the
 * task and starts an asynchronous prepare, which builds a DownloadHelper, reads the duration and
 * the DRM format from the manifest, and then either adopts an existing download with the same id
 * or registers a new request. start, pause, removeFiles and the license job all await that
 * preparation before they act. As a download manager listener, the class maps Media3 download
 * states to caching statuses and runs a 100 ms progress poll while downloading. Events go to the
 * listener through one Main-dispatcher scope, whose supervisor job dispose completes.
 */
package com.valsafen.android.internal.cache.media3

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultRendererCapabilitiesList
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.source.MediaSource
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.CacheStorageType
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.LicenseType
import com.valsafen.android.core.cache.SourceCacher
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.core.player.TimeRanges
import com.valsafen.android.internal.cache.CacheAmount
import com.valsafen.android.internal.cache.SourceCacherFactory
import com.valsafen.android.internal.contentplayer.ContentPlayerType
import com.valsafen.android.internal.core.ValsaFenGlobalImpl
import com.valsafen.android.internal.datasource2.MediaSourceFactory
import com.valsafen.android.internal.datasource2.SourceBundle
import com.valsafen.android.internal.datasource2.getAsExoMimeType
import com.valsafen.android.internal.bandwidth.NetworkLoadErrorHandlingPolicy
import com.valsafen.android.internal.drm4.OfflineDrmSessionProvider
import com.valsafen.android.internal.drm4.getKeyIds
import com.valsafen.android.internal.drm4.hasNonNullWidevineSchemaData
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.SourceTypeDetector
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.offline.getFirstFormatWithDrmInitData
import com.valsafen.android.internal.offline.prepareAsync
import com.valsafen.android.internal.offline.releaseOrRemoveLicense
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance serves one caching task. The task id given to init is also the DownloadRequest id,
 * so callbacks for other downloads are filtered out by comparing ids.
 */
@UnstableApi
internal class ExoSourceCacher(
    private val context: Context,
    network: DefaultNetwork
) : SourceCacher, ExoDownloadManager.Listener {

    /**
     * The download manager comes from CacheSingletons and is not created here, so every call that
     * uses it first awaits ensureInitialized.
     */
    private val downloadManager: ExoDownloadManager = CacheSingletons.getDownloadManager(context, network)
    /**
     * This is lazy, so it can refer to dataSourceFactory even though that field is declared below
     * it. Load errors during manifest preparation follow NetworkLoadErrorHandlingPolicy.
     */
    private val mediaSourceFactory: MediaSource.Factory by lazy {
        MediaSourceFactory(dataSourceFactory).also {
            it.setLoadErrorHandlingPolicy(NetworkLoadErrorHandlingPolicy())
        }
    }
    /**
     * DefaultDataSource handles local schemes such as file and asset itself. It hands remote URIs
     * to the cache data source factory, so manifest requests go through the cache.
     */
    private val dataSourceFactory: DataSource.Factory by lazy {
        DefaultDataSource.Factory(context, CacheSingletons.getCacheDataSourceFactory(context, network))
    }
    /**
     * This is built only on the first license download, from the network and the global instance's
     * content protection provider.
     */
    private val drmSessionManagerProvider by lazy {
        OfflineDrmSessionProvider(network, null, (ValsaFenGlobal.getSharedInstance(context) as ValsaFenGlobalImpl).contentProtectionIntegrationInitProvider)
    }
    /**
     * These four fields are assigned only in init. Any public method except setEventsListener
     * fails with UninitializedPropertyAccessException if it is called before init.
     */
    private lateinit var id: String
    private lateinit var source: SourceDescription
    private lateinit var typedSource: TypedSource
    private lateinit var parameters: CachingParameters

    /**
     * Parsed from parameters.amount. isComplete(this) decides when downloading stops and whether a
     * stopped download counts as DONE.
     */
    private lateinit var amount: CacheAmount

    /**
     * Remembers the status from the previous callback, so the final progress event is sent only
     * once, on the first transition into DONE.
     */
    private var lastStatus: CachingTaskStatus = CachingTaskStatus.IDLE
    /**
     * -1.0 means the duration is unknown, either because it is not yet parsed or because the
     * manifest is not HLS or DASH or has no duration.
     */
    private var sourceDuration: Double = -1.0
    /**
     * Set when prepare registers a new request, or from every matching onDownloadChanged.
     * storeLicense replaces it when it adds a key set id.
     */
    private var request: DownloadRequest? = null
    private var download: Download? = null
    private var progressJob: Job? = null
    internal var eventsListener: SourceCacher.EventsListener? = null
        private set
    /**
     * Every caller awaits this Deferred, so an exception thrown in prepare is rethrown in start,
     * pause, removeFiles and the license job.
     */
    private lateinit var prepareJob: Deferred<*>
    private var licenseJob: Job? = null
    private var formatWithDrmInitData: Format? = null

    /**
     * Uncaught exceptions from coroutines in scope go to CachingExceptionHandler together with
     * this cacher.
     */
    private val exceptionHandler =
        CachingExceptionHandler(errorHandler = CoroutineExceptionHandler.Key, cacher = this)
    /**
     * The supervisor job keeps one failed child, such as a license job, from cancelling the other
     * coroutines in the scope.
     */
    private val superVisorJob = SupervisorJob()
    internal val scope =
        CoroutineScope(context = Dispatchers.Main + superVisorJob + exceptionHandler)

    private suspend fun prepare() {
        // The helper and the request are built only after the manager is ready, because the
        // existing-download lookup below needs it.
        downloadManager.ensureInitialized()
        val downloadHelper = createDownloadHelper()
        try {
            // The helper must be released on every path. This block and the finally below cover
            // failures; the existing-download branch releases it explicitly.
            downloadHelper.prepareAsync()
        } catch (e: IOException) {
            downloadHelper.release()
            // Connection and parsing I/O failures become a CachingTaskError with SOURCE_INVALID,
            // and the exception message is kept when there is one.
            throw CachingTaskError(ErrorCode.SOURCE_INVALID, e.message ?: "Error while connecting to the source", e)
        } catch (t: Throwable) {
            downloadHelper.release()
            throw t
        }
        // This must run before the helper is released, because the manifest is read from the
        // prepared helper.
        sourceDuration =
            parseDuration(downloadHelper.manifest) ?: -1.0
        // This is kept for cacheLicenseInternal, which needs the manifest format after the helper
        // is gone.
        formatWithDrmInitData = getFirstFormatWithDrmInitData(downloadHelper)
        val existingDownload = downloadManager.getDownloadByRequestId(id)
        if (existingDownload != null) {
            // If the task already exists, that request takes precedence over us.
            downloadManager.addListener(this)
            downloadHelper.release()
            // request is not set here. It is taken from existingDownload.request inside
            // onDownloadChanged, which also reports the current state right away.
            onDownloadChanged(existingDownload, null)
            return
        }
        try {
            // The serialized SourceDescription is stored as the request data.
            val serializedSource = ValsaFenSerializer.toJson(source).toByteArray()
            val downloadRequest: DownloadRequest =
                downloadHelper.getDownloadRequest(id, serializedSource)
            request = downloadRequest
            // This registers the request with the manager. Downloading is started later through
            // resumeDownload in start.
            downloadManager.addOrUpdateDownload(downloadRequest)
        } finally {
            downloadHelper.release()
        }
        // The listener is added only after the request exists, so callbacks can be matched by id
        // from then on.
        downloadManager.addListener(this)
    }

    private fun createDownloadHelper(): DownloadHelper {
        // When the source has no explicit type, the type is guessed from the URL and then turned
        // into an Exo MIME type.
        val sourceType = typedSource.type ?: SourceTypeDetector.guessSourceTypeFromUrl(typedSource.src)
        val mediaItemBuilder = MediaItem.Builder()
        mediaItemBuilder.setUri(Uri.parse(typedSource.src))
        mediaItemBuilder.setMimeType(sourceType.getAsExoMimeType())
        val mediaMetadataBuilder = MediaMetadata.Builder()
        // The typed source and the text tracks are passed in the metadata extras, where
        // MediaSourceFactory can read them.
        mediaMetadataBuilder.setExtras(SourceBundle(typedSource, source.textTracks).toBundle())
        mediaItemBuilder.setMediaMetadata(mediaMetadataBuilder.build())
        val mediaItem = mediaItemBuilder.build()
        // Progressive sources get no MediaSource, so DownloadHelper handles them as a single file.
        // Any other type is built through mediaSourceFactory.
        val mediaSource = if (SourceTypeDetector.isProgressiveSourceType(sourceType)) null else mediaSourceFactory.createMediaSource(mediaItem)

        val defaultTrackSelectBuilder = DownloadHelper.getDefaultTrackSelectorParameters(context).buildUpon()
        val maxBitrate = parameters.bandwidth.toLong()
        // Only values from 0 to Long.MAX_VALUE - 1 set a cap. For example, a bandwidth of 2000000
        // limits both audio and video to 2000000 bit/s, while -1 or Long.MAX_VALUE leaves the
        // bitrate uncapped.
        if (maxBitrate in 0..<Long.MAX_VALUE){
            defaultTrackSelectBuilder.setMaxAudioBitrate(maxBitrate.toInt())
            defaultTrackSelectBuilder.setMaxVideoBitrate(maxBitrate.toInt())
        }
        val audioTrackSelection = parameters.preferredTrackSelection.audioTrackSelection
        // An empty preference array leaves the default language choice unchanged.
        if (audioTrackSelection.isNotEmpty()) {
            defaultTrackSelectBuilder.setPreferredAudioLanguages(*audioTrackSelection)
        }
        val textTrackSelection = parameters.preferredTrackSelection.textTrackSelection
        if (textTrackSelection.isNotEmpty()) {
            defaultTrackSelectBuilder.setPreferredTextLanguages(*textTrackSelection)
        }
        val defaultTrackSelectParameters = defaultTrackSelectBuilder.build()
        val defaultRendererFactory = DefaultRenderersFactory(context)
        // Track selection uses the device's default renderer capabilities, so only tracks this
        // device can play are chosen.
        val rendererCapabilities = DefaultRendererCapabilitiesList.Factory(defaultRendererFactory).createRendererCapabilitiesList()
        return DownloadHelper(
            mediaItem, mediaSource,
            defaultTrackSelectParameters, rendererCapabilities
        )
    }

    /**
     * The listener is captured at call time and the block runs in a later Main coroutine. Events
     * sent before a listener is set are dropped, not queued.
     */
    private fun notifyEvents(block: (SourceCacher.EventsListener) -> Unit){
        val listener = eventsListener ?: return
        scope.launch(context = Dispatchers.Main) {
            block(listener)
        }
    }

    /**
     * Polls the latest Download snapshot from onDownloadChanged and reports progress only when
     * bytesDownloaded has changed since the last check.
     */
    private suspend fun updateProgressLoop() {
        var lastBytesDownloaded = 0L
        while (coroutineContext.isActive) {
            val d = download
            // The loop ends on its own once the state is no longer DOWNLOADING. updateProgressJob
            // then starts a new loop when the state returns to DOWNLOADING.
            if (d == null || d.state != Download.STATE_DOWNLOADING) {
                // State has changed, break from loop. Dispatching of progress events will continue in `onDownloadChanged`
                break
            }
            if (d.bytesDownloaded != lastBytesDownloaded) {
                lastBytesDownloaded = d.bytesDownloaded
                notifyEvents { DownloadProgressNotifier(it).run() }
                // With a partial amount, the download is paused once enough is cached. Because the
                // loop also breaks, the check runs at most once per loop.
                if (amount.isComplete(this)) {
                    // The amount to cache is complete: trigger pause & stop
                    pause()
                    break
                }
            }
            delay(100.toDuration(DurationUnit.MILLISECONDS))      // roughly 10 updates / second
        }
    }

    /**
     * Only HLS media playlists and DASH manifests give a duration. For example, an HLS durationUs
     * of 600000000 returns 600.0 seconds, and an unset value returns null.
     */
    private fun parseDuration(manifest: Any?): Double? {
        val duration = when (manifest) {
            is HlsManifest -> manifest.mediaPlaylist.durationUs
                .takeIf { it != C.TIME_UNSET }
                ?.toDuration(DurationUnit.MICROSECONDS)
            is DashManifest -> manifest.durationMs
                .takeIf { it != C.TIME_UNSET }
                ?.toDuration(DurationUnit.MILLISECONDS)
            else -> null
        }
        return duration?.toDouble(DurationUnit.SECONDS)
    }

    /**
     * Only a PERSISTENT Widevine license type is cached. Any other DRM setup is skipped.
     */
    private fun isPersistentLicense(drmConfig: DRMConfiguration) =
        drmConfig.widevine?.licenseType == LicenseType.PERSISTENT

    private fun cacheLicense(drmConfig: DRMConfiguration?, renew: Boolean = false) {
        // A new license job starts only when none is running, so a second call during a download
        // is ignored, even when it is a renewal.
        if (drmConfig != null && isPersistentLicense(drmConfig) && (licenseJob == null || !licenseJob!!.isActive)) {
            licenseJob = scope.launch {
                // Licensing relies on the manifest that is parsed when the prepareJob is finished,
                // so we wait for this to finish (also for potential exceptions to propagate)
                // before we start the license process.
                prepareJob.await()
                // Without renew, an existing key set id from the request or the offline storage
                // means the license is already cached.
                if (renew || findLicenseKeySetId() == null) {
                    cacheLicenseInternal(drmConfig, renew)
                }
            }
        }
    }

    private suspend fun cacheLicenseInternal(
        drmConfig: DRMConfiguration,
        renew: Boolean = false
    ): ByteArray? {
        // Without a format that carries DRM init data, there is nothing to license, and the method
        // returns null without sending events.
        val manifestFormat = formatWithDrmInitData ?: return null
        val drmInitData = checkNotNull(manifestFormat.drmInitData)
        // Both the Android log and the SDK logger get the warning, but only when the tag is
        // enabled. The return that follows does not depend on the tag.
        if (!drmInitData.hasNonNullWidevineSchemaData()) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                Log.w(
                    "THEO_Cache",
                    "Cannot cache offline DRM license because no DRM init data found in manifest."
                )
                LoggerImpl.dispatchLog(
                    Log.WARN,
                    "THEO_Cache",
                    "Cannot cache offline DRM license because no DRM init data found in manifest."
                )
            }
            return null
        }
        notifyEvents { OfflineLicenseStartNotifier(it).run() }
        try {
            // The license is fetched on the IO dispatcher, because the session manager and
            // OfflineLicenseHelper calls block.
            val licenseKeySetId = withContext(Dispatchers.IO) {
                val drmSessionManager = drmSessionManagerProvider.build(drmConfig)
                val licenseHelper = OfflineLicenseHelper(
                    /* drmSessionManager = */ drmSessionManager,
                    /* eventDispatcher = */ DrmSessionEventListener.EventDispatcher()
                )

                try {
                    // An earlier license is released or removed first, so a renewal does not leave
                    // the old key set behind.
                    val previousKeySetId = findLicenseKeySetId()
                    if (previousKeySetId != null) {
                        licenseHelper.releaseOrRemoveLicense(previousKeySetId)
                    }
                    licenseHelper.downloadLicense(manifestFormat)
                } finally {
                    // The helper is released even when the download fails.
                    licenseHelper.release()
                }
            }
            // The stored key ids are the Widevine key ids from the same init data that was used
            // for the license request.
            val keyIds = drmInitData.getKeyIds(C.WIDEVINE_UUID)
            storeLicense(licenseKeySetId, keyIds)
            notifyEvents { OfflineLicenseEventNotifier(it, keyIds = keyIds, isLicenseRenewal = renew).run() }
            return licenseKeySetId
        } catch (e: DrmSession.DrmSessionException) {
            notifyEvents { OfflineLicenseErrorNotifier(it, isLicenseRenewal = renew, e = e).run() }
        } finally {
            // The done event is sent after success or a DRM failure, and also when the method
            // exits through another exception.
            notifyEvents { LicenseCreationDoneNotifier(it).run() }
        }
        return null
    }

    internal fun storeLicense(keySetId: ByteArray, keyIds: List<UUID>) {
        // Store key set id in the download request record
        val downloadRequest = checkNotNull(request)
        // The request is rewritten only when the key set id differs, which avoids a redundant
        // update through the download manager.
        if (!downloadRequest.keySetId.contentEquals(keySetId)) {
            request = downloadRequest.copyWithKeySetId(keySetId)
            downloadManager.addOrUpdateDownload(request!!)
        }
        // Store in the offline session storage
        checkNotNull(DrmOfflineSessionStorage.getInstance()).saveSessions(keyIds, keySetId, null)
    }

    internal fun dispose() {
        downloadManager.removeListener(this)
        notifyEvents { EvictedStateNotifier(it).run() }
        // complete() lets running children finish rather than cancelling them, which lets the
        // eviction event launched just above still run.
        superVisorJob.complete()
        lastStatus = CachingTaskStatus.EVICTED
    }

    /**
     * The key set id on the current request comes first. Otherwise the first non-null offline key
     * set id among this task's DRM data entries is used.
     */
    internal fun findLicenseKeySetId(): ByteArray? {
        val downloadRequest = request
        if (downloadRequest?.keySetId != null) {
            return downloadRequest.keySetId
        }
        // check the offline session storage
        val drmStorage = checkNotNull(DrmOfflineSessionStorage.getInstance())
        val keys = drmStorage.getTaskDrmData(id)
        for (key in keys) {
            val drmKeySetId = drmStorage.getOfflineKeySetId(key)
            if (drmKeySetId != null) {
                return drmKeySetId
            }
        }
        return null
    }

    private fun updateProgressJob() {
        // Keeps exactly one progress loop while the download is DOWNLOADING and none otherwise.
        // For example, with state DOWNLOADING and no active job, a job is launched; with state
        // STOPPED and an active job, the job is cancelled.
        val shouldBeActive = download != null && download!!.state == Download.STATE_DOWNLOADING
        val isActive = progressJob != null && progressJob!!.isActive
        if (shouldBeActive == isActive)
            return
        if (!shouldBeActive) {
            progressJob?.cancel()
            progressJob = null
        } else {
            progressJob = scope.launch {
                updateProgressLoop()
            }
        }
    }

    /**
     * -1.0 means the total size is unknown, either because there is no download yet or because the
     * content length is unset.
     */
    override fun getBytes(): Double = download?.contentLength
        ?.takeIf{ it != C.LENGTH_UNSET.toLong() }
        ?.toDouble()
        ?: -1.0

    override fun getBytesCached(): Double {
        return download?.bytesDownloaded?.toDouble() ?: 0.0
    }

    override fun getCached(): TimeRanges {
        val cachedSeconds = secondsCached
        // A single range from zero is built from secondsCached. Zero seconds gives an empty
        // TimeRanges.
        return if (cachedSeconds == 0.0) TimeRanges.empty else CachedSecondsTimeRanges(cachedSeconds)
    }

    override fun getDuration(): Double {
        return sourceDuration
    }

    override fun getPercentageCached(): Double {
        // Media3 reports a percentage from 0 to 100, which is turned into a fraction. For example,
        // 42.5 gives 0.425, and an unset percentage gives 0.0.
        val downloadPercentage = download?.takeIf { it.percentDownloaded != C.PERCENTAGE_UNSET.toFloat() }
        return downloadPercentage?.percentDownloaded?.let { it.toDouble() / 100 } ?: 0.0
    }

    override fun getSecondsCached(): Double {
        val duration = sourceDuration
        // This is an estimate that assumes the bytes are spread evenly over time. For example,
        // 0.425 of a 600 s source gives 255 s, and an unknown duration of -1 gives 0.0.
        return if (!duration.isInfinite() && !duration.isNaN() && duration >= 0.0) percentageCached * duration else 0.0
    }

    override fun init(
        id: String,
        source: SourceDescription,
        parameters: CachingParameters,
        httpClientBridge: HttpClientBridge,
        mediaControllerFactory: MediaControllerFactory
    ) {
        this.id = id
        this.source = source
        this.parameters = parameters
        // The first entry of sources is the one that is cached. A description with no sources
        // fails here with IllegalStateException.
        typedSource = checkNotNull(this.source.sources.firstOrNull())
        amount = CacheAmount.parse(this.parameters.amount)
        // Preparation starts right away, without waiting for start, so the duration and an
        // existing download state become known early.
        prepareJob = scope.async { prepare() }
    }

    override fun onDownloadChanged(download: Download, finalException: Exception?) {
        if (download.request.id != id) {
            // Ignore other tasks
            return
        }
        // The request is taken from every callback, which is how an adopted existing download gets
        // its request, including any keySetId stored in it.
        this.download = download
        this.request = download.request
        updateProgressJob()
        val status = when (download.state) {
            Download.STATE_DOWNLOADING -> CachingTaskStatus.LOADING
            Download.STATE_COMPLETED -> CachingTaskStatus.DONE
            Download.STATE_FAILED -> CachingTaskStatus.ERROR
            Download.STATE_REMOVING -> CachingTaskStatus.IDLE
            Download.STATE_RESTARTING -> CachingTaskStatus.LOADING
            else -> if (amount.isComplete(this)) CachingTaskStatus.DONE else CachingTaskStatus.IDLE
        }
        // Queued callbacks still update download and the progress job above, but they send no
        // state event.
        if (download.state != Download.STATE_QUEUED) { // queued state is not reported
            notifyEvents { StateChangeNotifier(it, status = status).run() }
        }
        // The last progress update can happen between two poll ticks, so one progress event is
        // sent when the task first reaches DONE.
        if (status === CachingTaskStatus.DONE && lastStatus !== CachingTaskStatus.DONE) {
            // Flush last download progress event
            notifyEvents { DownloadProgressNotifier(it).run() }
        }
        lastStatus = status
        if (finalException != null) {
            notifyEvents { DownloadErrorNotifier(it, finalException = finalException).run() }
        }
    }

    /**
     * Removal by any caller ends this cacher. The progress loop stops, and dispose detaches the
     * listener and sends the eviction event.
     */
    override fun onDownloadRemoved(download: Download) {
        if (download.request.id != id) {
            // Ignore other tasks
            return
        }
        this.download = null
        updateProgressJob()
        dispose()
    }

    override fun pause() {
        // Pausing waits for preparation, because the request id is only known after that. It fails
        // with IllegalStateException if there is still no request.
        scope.launch {
            prepareJob.await()
            downloadManager.ensureInitialized()
            downloadManager.pauseDownload(checkNotNull(request).id)
        }
    }

    override fun removeAll() {
        // Pending preparation and license work are cancelled, and so are pending awaits on
        // prepareJob.
        prepareJob.cancel()
        licenseJob?.cancel()
        val localRequest: DownloadRequest? = request
        // Without a registered request there is no download to remove, so the cacher is disposed
        // directly. Otherwise disposal follows from the onDownloadRemoved callback.
        if (localRequest == null) {
            dispose()
        } else {
            scope.launch {
                downloadManager.ensureInitialized()
                downloadManager.removeDownload(localRequest)
            }
        }
    }

    override fun removeFiles() {
        scope.launch {
            prepareJob.await()
            downloadManager.ensureInitialized()
            // This removes only the downloaded files for the request. It does not call dispose.
            downloadManager.removeDownloadedFiles(checkNotNull(request))
        }
    }

    override fun renew(drmConfiguration: DRMConfiguration?) {
        // With no configuration given, the source's own DRM configuration is used. renew forces a
        // new license download even when one is stored.
        cacheLicense(drmConfiguration ?: typedSource.drm, true)
    }

    override fun setEventsListener(eventsListener: SourceCacher.EventsListener) {
        this.eventsListener = eventsListener
    }

    override fun start() {
        scope.launch {
            prepareJob.await()
            downloadManager.ensureInitialized()
            // Resuming is skipped when the cached amount is already complete. The license step
            // below still runs.
            if (!amount.isComplete(this@ExoSourceCacher)) {
                downloadManager.resumeDownload(checkNotNull(request).id)
            }
            // The license is requested after the download is resumed. With a null or
            // non-persistent DRM configuration, cacheLicense does nothing.
            cacheLicense(typedSource.drm, false)
        }
    }

    /**
     * The factory lets this cacher be picked for the media player content type. canCacheSource
     * accepts a source only when the MEDIA3 storage type is requested.
     */
    object Factory : SourceCacherFactory {
        override val contentPlayerType: ContentPlayerType = ContentPlayerType.MEDIA_PLAYER

        override fun createSourceCacher(
            context: Context,
            network: DefaultNetwork
        ): ExoSourceCacher {
            return ExoSourceCacher(context, network)
        }

        override fun canCacheSource(
            source: SourceDescription,
            parameters: CachingParameters
        ): Boolean {
            return parameters.storageType == CacheStorageType.MEDIA3
        }
    }
}
