/*
 * Runs one caching job around a SourceCacher that it picks, initializes and listens to. The
 * cacher's callbacks update the shared progress object, and each change goes to a single Listener
 * and to registered event listeners. Public start and pause pass the task id to CacheService,
 * while startInternal and pauseInternal drive the cacher directly. Removal happens in two steps:
 * remove sets a flag and pauses a loading task, and the next IDLE or error callback finishes it
 * once. Offline DRM license state is tracked across license callbacks and saved per task id in
 * DrmOfflineSessionStorage.
 */
package com.valsafen.android.internal.cache

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.cache.CachingTaskLicense
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.cache.task.CachingTaskEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.cache.SourceCacher
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.internal.cache.media3.ExoSourceCacher
import com.valsafen.android.internal.cachecontrol.CachingTaskLicenseImpl
import com.valsafen.android.internal.cachecontrol.SourceCacherRegistry
import com.valsafen.android.internal.cachingtask.CachingTaskErrorEventImpl
import com.valsafen.android.internal.cachingtask.CachingTaskProgressEventImpl
import com.valsafen.android.internal.cachingtask.CachingTaskStateChangeEventImpl
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import java.util.Date
import java.util.UUID

internal class CachingTaskImpl(
    override val id: String,
    override val source: SourceDescription,
    override val parameters: CachingParameters,
    val progress: CachingTaskProgressImpl,
    applicationContext: Context,
    network: DefaultNetwork,
    httpClientBridge: HttpClientBridge,
    sourceCacherRegistry: SourceCacherRegistry
) : EventDispatcherImpl<CachingTaskEvent<*>>(), CachingTask, SourceCacher.EventsListener {

    override var error: CachingTaskError? = null
        private set

    override var statusNotificationId: Int? = null
        private set

    override var progressNotificationId: Int? = null
        private set

    /**
     * True from onStartOfflineLicenseCreation until finish or failure; renew does nothing while it
     * is set.
     */
    private var offlineSessionCreationStarted = false
    /**
     * Key ids gathered from successful license events in the current creation; cleared on start,
     * finish, failure and clearDrmData.
     */
    private val keyIds = mutableListOf<UUID>()

    private var mediaControllerFactory = MediaControllerFactory()

    /**
     * Uses the registry's factory when one matches this source and parameters, otherwise
     * ExoSourceCacher.Factory; the new cacher is initialized with the task id and reports back to
     * this task.
     */
    private val sourceCacher = (sourceCacherRegistry.getFactory(source, parameters) ?: ExoSourceCacher.Factory).createSourceCacher(applicationContext, network).apply {
        init(id, source, parameters, httpClientBridge, mediaControllerFactory)
        setEventsListener(this@CachingTaskImpl)
    }

    private val license: CachingTaskLicense = CachingTaskLicenseImpl(this)

    private var listener: Listener? = null
    /**
     * removed marks a completed removal; removing marks a pending one, which makes onError and
     * onStateChange(IDLE) finish the removal instead of reporting.
     */
    private var removed = false
    private var removing = false

    /**
     * Property initializers run in declaration order before this block, so sourceCacher already
     * exists; a task whose expiration date has passed loses its files at construction.
     */
    init {
        removeExpiredFiles()
    }

    /**
     * Gets a fresh entry on every progress and status change, and one call when the task is
     * removed.
     */
    interface Listener {
        fun onUpdateTask(cachingTask: CachingTaskImpl, cachingTaskEntry: CachingTaskEntry)
        fun onRemoveTask(cachingTask: CachingTaskImpl)
    }

    /**
     * These getters read the shared progress object, which onProgress and onStateChange fill from
     * the cacher.
     */
    override val bytes: Long
        get() = progress.bytes

    override val bytesCached: Long
        get() = progress.bytesCached

    override val cached: TimeRanges
        get() = progress.cached

    override val duration: Double
        get() = progress.duration

    override val percentageCached: Double
        get() = progress.percentageCached

    override val secondsCached: Double
        get() = progress.secondsCached

    override val status: CachingTaskStatus
        get() = progress.status

    override fun license(): CachingTaskLicense {
        return license
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Guarded by removed, so a duplicate IDLE or error callback during removal deletes data and
     * notifies only once; the listener is dropped afterwards so no later updates reach it.
     */
    fun finishRemoval() {
        if (removed) {
            return
        }
        removed = true

        sourceCacher.removeAll()
        clearDrmData()
        listener?.onRemoveTask(this)
        listener = null
    }

    fun clearDrmData() {
        // Resets license state only when getInstance returns a storage; with null nothing changes.
        DrmOfflineSessionStorage.getInstance()?.let { drmSessionCache ->
            offlineSessionCreationStarted = false
            keyIds.clear()
            drmSessionCache.removeTaskDrmData(id)
        }
    }

    /**
     * Both ids are set together, so notificationIdsInitialized becomes true after the first call.
     */
    fun initializeNotificationIds(statusNotificationId: Int, progressNotificationId: Int) {
        this.statusNotificationId = statusNotificationId
        this.progressNotificationId = progressNotificationId
    }

    fun notificationIdsInitialized(): Boolean {
        return statusNotificationId != null && progressNotificationId != null
    }

    fun removeExpiredFiles() {
        // An expiration date earlier than now deletes files through removeFiles, while
        // finishRemoval uses removeAll; the task itself stays.
        if (parameters.expirationDate.before(Date())) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                Log.i("THEO_Cache", "Caching task is expired, removing the files.")
                LoggerImpl.dispatchLog(Log.INFO, "THEO_Cache", "Caching task is expired, removing the files.")
            }
            sourceCacher.removeFiles()
        }
    }

    override fun onError(error: CachingTaskError) {
        // With a removal pending, the error ends the removal and is not reported; otherwise it is
        // stored, status moves to ERROR and an error event is dispatched.
        if (removing) {
            finishRemoval()
        } else {
            this.error = error
            onStateChange(CachingTaskStatus.ERROR)
            dispatchEvent(CachingTaskErrorEventImpl(Date(), error))
        }
    }

    override fun onFinishOfflineLicenseCreation() {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            Log.v("THEO_Cache", "Caching task license creation finished.")
            LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", "Caching task license creation finished.")
        }
        offlineSessionCreationStarted = false
        keyIds.clear()
    }

    /**
     * Successful events add to the key ids collected so far, and each one saves the whole list
     * again under this task id.
     */
    override fun onOfflineLicenseEvent(
        keyIds: MutableList<UUID>,
        error: CachingTaskError?,
        wasPaused: Boolean
    ) {
        if (error == null) {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                Log.v("THEO_Cache", "Caching task license creation: OK")
                LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", "Caching task license creation: OK")
            }
            this.keyIds.addAll(keyIds)

            DrmOfflineSessionStorage.getInstance()?.let { drmSessionCache ->
                if (this.keyIds.isNotEmpty()) {
                    drmSessionCache.saveTaskDrmData(id, this.keyIds)
                }
            }
        } else {
            if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                val message = "Caching task license creation Error: ${error.description}"
                Log.v("THEO_Cache", message)
                LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", message)
            }
            // On failure the license state is reset and caching paused; files are deleted only if
            // the cacher was not already paused, and the error then goes through onError, which
            // may finish a pending removal.
            this.keyIds.clear()
            offlineSessionCreationStarted = false
            sourceCacher.pause()
            if (!wasPaused) {
                sourceCacher.removeFiles()
            }
            onError(error)
        }
    }

    override fun onProgress() {
        // Every figure is copied from the cacher before notifying, so the listener entry and the
        // event see the same values; bytes are converted with toLong.
        progress.duration = sourceCacher.duration
        progress.bytes = sourceCacher.bytes.toLong()
        progress.bytesCached = sourceCacher.bytesCached.toLong()
        progress.cached = TimeRangesImpl.fromCoreTimeRanges(sourceCacher.cached)
        progress.secondsCached = sourceCacher.secondsCached
        progress.percentageCached = sourceCacher.percentageCached

        listener?.onUpdateTask(
            this,
            CachingTaskEntry(
                id,
                id,
                source,
                parameters,
                progress
            )
        )
        dispatchEvent(CachingTaskProgressEventImpl(Date(), progress))
    }

    override fun onStartOfflineLicenseCreation() {
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            Log.v("THEO_Cache", "Caching task license creation started.")
            LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_Cache", "Caching task license creation started.")
        }
        offlineSessionCreationStarted = true
        keyIds.clear()
    }

    override fun onStateChange(state: CachingTaskStatus) {
        // During removal, reaching IDLE completes the removal and the status is not updated;
        // otherwise a repeated state returns early, so listeners see only changes.
        if (removing && state == CachingTaskStatus.IDLE) {
            finishRemoval()
        } else {
            if (progress.status == state) {
                return
            }

            progress.status = state

            listener?.onUpdateTask(
                this,
                CachingTaskEntry(
                    id,
                    id,
                    source,
                    parameters,
                    progress
                )
            )
            // Uses dispatchEventSync, while progress and error use dispatchEvent; on EVICTED all
            // event listeners are removed right after this dispatch.
            dispatchEventSync(CachingTaskStateChangeEventImpl(Date(), state))

            if (state == CachingTaskStatus.EVICTED) {
                removeAllEventListeners()
            }
        }
    }

    override fun pause() {
        // Hands the task id to CacheService rather than pausing the cacher as pauseInternal does.
        CacheService.pauseCaching(AppContextHelper.getSingleTon().context, id)
    }

    fun pauseInternal() {
        sourceCacher.pause()
    }

    override fun remove() {
        // Repeat calls are ignored. A LOADING task is paused first and removal completes later
        // from onStateChange(IDLE) or onError; in any other status data is removed at once.
        if (removing) {
            return
        }
        removing = true

        if (progress.status == CachingTaskStatus.LOADING) {
            pause()
        } else {
            finishRemoval()
        }
    }

    fun renew(drmConfiguration: DRMConfiguration?) {
        // Skips renewal while offline license creation is between its start and its finish or
        // failure.
        if (offlineSessionCreationStarted) {
            // The offline license is currently being created
            return
        }
        if (LoggerImpl.isTagEnabled("THEO_Cache")) {
            Log.i("THEO_Cache", "Renewing caching task license.")
            LoggerImpl.dispatchLog(Log.INFO, "THEO_Cache", "Renewing caching task license.")
        }
        sourceCacher.renew(drmConfiguration);
    }

    override fun start() {
        // Clears any earlier error first. On UPSIDE_DOWN_CAKE and later, a denied
        // FOREGROUND_SERVICE_DATA_SYNC permission is reported through onError as
        // CACHE_SOURCE_ERROR and CacheService is not started.
        error = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            && AppContextHelper.getSingleTon().context.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
            == PackageManager.PERMISSION_DENIED) {
            onError(CachingTaskError(ErrorCode.CACHE_SOURCE_ERROR,
                "Missing `android.permission.FOREGROUND_SERVICE_DATA_SYNC` permission in the application AndroidManifest.xml"))
            return
        }
        CacheService.startCaching(AppContextHelper.getSingleTon().context, id)
    }

    fun startInternal() {
        sourceCacher.start()
    }
}
