/*
 * Plays a live stream described by a manifest that is loaded once through a Loader on the playback
 * thread. The manifest is parsed into a HespManifest; once it arrives, a coroutine builds a
 * SynchronizedClock from the manifest's time source and seeds a LiveEdgeTracker from it, then
 * publishes a LiveWindowTimeline. A second coroutine republishes the timeline at a fixed interval
 * for as long as the source is prepared. Periods are created only from the first presentation, and
 * they share this source's loader, clock and tracker. The nested Factory builds sources from media
 * items and lets callers replace its DRM provider and load error policy.
 */
package com.valsafen.android.internal.hesp3

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.valsafen.android.internal.datasource2.DataSpecMetadata
import com.valsafen.android.internal.datasource2.MetadataDataSource
import com.valsafen.android.internal.datasource2.SourceBundle
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.android.asCoroutineDispatcher
import java.io.IOException
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Acts as its own Loader callback for the manifest load, so the load results come back to
 * onLoadCompleted, onLoadError and onLoadCanceled below.
 */
class HespMediaSource(
  private val manifestUri: Uri,
  private val mediaItem: MediaItem,
  private val dataSourceFactory: DataSource.Factory,
  private val loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
  private val drmSessionManager: DrmSessionManager,
  ) : BaseMediaSource(), Loader.Callback<ParsingLoadable<HespManifest>> {

  /**
   * Set in prepareSourceInternal and cleared on release; createPeriod hands this same loader to
   * every period.
   */
  private var loader: Loader? = null
  /**
   * Bound to a Handler on the thread that called prepare, so both coroutines run on that thread
   * and no locking is needed for the fields they write.
   */
  private var scope: CoroutineScope? = null
  private var manifest: HespManifest? = null
  private var mediaTransferListener: TransferListener? = null
  private val eventDispatcher: MediaSourceEventListener.EventDispatcher = createEventDispatcher(null)

  /**
   * Stays null until the clock coroutine in onLoadCompleted finishes, which is why the refresh
   * loop checks the tracker before publishing.
   */
  private var clock: SynchronizedClock? = null
  /**
   * Holds the failure from clock setup so that maybeThrowSourceInfoRefreshError can rethrow it on
   * the player's thread.
   */
  private var sourceInfoError: IOException? = null
  private var latencyCalculator: LiveEdgeTracker? = null
  /**
   * Read when the source is constructed; the !! throws if the media item carries no metadata
   * extras.
   */
  private val typedSource = SourceBundle.fromBundle(mediaItem.mediaMetadata.extras!!).typedSource

  /**
   * Every !! below assumes that preparation and the clock coroutine have both finished, so the
   * player must not call this before the first timeline is published.
   */
  override fun createPeriod(
    id: MediaSource.MediaPeriodId,
    allocator: Allocator,
    startPositionUs: Long,
    ): MediaPeriod {
    val this_eventDispatcher = createEventDispatcher(id)
    val this_drmEventDispatcher = this.createDrmEventDispatcher(id)
    // Only the first presentation is played, and the cast throws if it is not a HespPresentation.
    val presentation = manifest!!.presentations[0] as HespPresentation
    val this_loader = loader!!
    val this_clock = clock!!
    val this_latencyCalculator = latencyCalculator!!
    return HespMediaPeriod(
      presentation,
      typedSource,
      this_loader,
      allocator,
      dataSourceFactory,
      drmSessionManager,
      this_drmEventDispatcher,
      loadErrorHandlingPolicy,
      this_eventDispatcher,
      this_clock,
      this_latencyCalculator,
      mediaTransferListener!!
    )
  }

  override fun getMediaItem(): MediaItem {
    return mediaItem
  }

  /**
   * A clock setup failure is reported before any error from the manifest loader.
   */
  override fun maybeThrowSourceInfoRefreshError() {
    sourceInfoError?.let { throw it }
    loader?.maybeThrowError()
  }

  /**
   * Must run on a thread that has a Looper, because the handler, the coroutine scope and the DRM
   * player binding all take the current looper.
   */
  override fun prepareSourceInternal(mediaTransferListener: TransferListener?) {
    val handler: Handler = Util.createHandlerForCurrentLooper()
    scope = CoroutineScope(handler.asCoroutineDispatcher())

    this.mediaTransferListener = mediaTransferListener

    val looper = Looper.myLooper()!!
    drmSessionManager.setPlayer(looper, playerId)
    drmSessionManager.prepare()

    val this_loader = Loader("HespMediaSource")
    loader = this_loader
    var element: ParsingLoadable<HespManifest> = ParsingLoadable<HespManifest>(
      MetadataDataSource(
        dataSourceFactory.createDataSource(), DataSpecMetadata(
          4
        )
      ),
      manifestUri,
      4,
      ManifestParser()
    )

    // The check passes on a loader created just above, so the load starts, the refresh loop
    // launches and loadStarted is reported.
    if (!this_loader.isLoading) {
      val startLoading: Long =
        this_loader.startLoading(element, this, loadErrorHandlingPolicy.getMinimumLoadableRetryCount(element.type))

      // The loop starts before the manifest arrives and skips publishing until both manifest and
      // tracker are set, then keeps the live window moving.
      scope?.launch {
        // Periodically republish the timeline while the source is active.
        while (isActive) {
          if (manifest != null && latencyCalculator != null) {
            refreshSourceInfo(LiveWindowTimeline(mediaItem, manifest!!, latencyCalculator!!))
          }
          delay(ManifestConstants.MANIFEST_REFRESH_INTERVAL)
        }
      }

      eventDispatcher.loadStarted(
        LoadEventInfo(element.loadTaskId, element.dataSpec, startLoading),
        element.type
      )
    }
  }

  override fun releasePeriod(mediaPeriod: MediaPeriod) {
    (mediaPeriod as HespMediaPeriod).release()
  }

  /**
   * Cancelling the scope first stops the refresh loop and any clock setup that is still pending
   * before the loader and DRM manager are released.
   */
  override fun releaseSourceInternal() {
    scope?.cancel()
    loader?.release()
    loader = null
    manifest = null
    drmSessionManager.release()
  }

  override fun onLoadCanceled(
    loadable: ParsingLoadable<HespManifest>,
    elapsedRealtimeMs: Long,
    loadDurationMs: Long,
    released: Boolean,
    ) {
    val loadEventInfo = LoadEventInfo(
      loadable.loadTaskId,
      loadable.dataSpec,
      loadable.getUri(),
      loadable.getResponseHeaders(),
      elapsedRealtimeMs,
      loadDurationMs,
      loadable.bytesLoaded(),
    )
    // Tells the error policy that this task is finished, so it can drop its per-task state.
    loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
    eventDispatcher.loadCanceled(loadEventInfo, loadable.type)
  }

  override fun onLoadCompleted(
    loadable: ParsingLoadable<HespManifest>,
    elapsedRealtimeMs: Long,
    loadDurationMs: Long,
    ) {
    val loadEventInfo = LoadEventInfo(
      loadable.loadTaskId,
      loadable.dataSpec,
      loadable.getUri(),
      loadable.getResponseHeaders(),
      elapsedRealtimeMs,
      loadDurationMs,
      loadable.bytesLoaded(),
    )
    loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
    eventDispatcher.loadCompleted(loadEventInfo, loadable.type)

    // Not null here, because the Loader calls onLoadCompleted only after the parser returned a
    // manifest.
    val hespManifest = loadable.result!!

    manifest = hespManifest

    val url = hespManifest.timeSource.url

    // Suspends, without blocking the callback thread, until the clock exists; its server offset is
    // needed before the tracker can be seeded below. A failure becomes the source's error.
    scope?.launch(CoroutineExceptionHandler { _, e -> sourceInfoError = e as? IOException ?: IOException(e) }) {
      clock = SynchronizedClock.create(url)
      latencyCalculator = LiveEdgeTracker()
      // The reference is the presentation's current media time in seconds. The local time is the
      // clock's server offset plus the manifest creation date. For example, a creation date of
      // 1,000,000 ms and an offset of 250 ms give 1,000,250 ms.
      val referenceServerTime = hespManifest.fullActivePresentation().currentTime.toNumber().toDuration(
        DurationUnit.SECONDS)
      val absoluteLocalTime = clock!!.getServerOffset() + (hespManifest.creationDateAsDate().time).toDuration(
        DurationUnit.MILLISECONDS)
      this@HespMediaSource.latencyCalculator!!.setLocalAbsoluteTimeAndServerMediaTimeManifestReference(absoluteLocalTime, referenceServerTime)

      // Activate the manifest
      refreshSourceInfo(LiveWindowTimeline(mediaItem, hespManifest, latencyCalculator!!))
    }
  }

  /**
   * Lets the policy choose between retrying and failing. A delay of C.TIME_UNSET makes the error
   * fatal; any other value, such as 1000, retries after that many milliseconds.
   */
  override fun onLoadError(
    loadable: ParsingLoadable<HespManifest>,
    elapsedRealtimeMs: Long,
    loadDurationMs: Long,
    error: IOException,
    errorCount_: Int,
    ): Loader.LoadErrorAction {
    val errorCount = errorCount_
    val loadEventInfo = LoadEventInfo(
      loadable.loadTaskId,
      loadable.dataSpec,
      loadable.getUri(),
      loadable.getResponseHeaders(),
      elapsedRealtimeMs,
      loadDurationMs,
      loadable.bytesLoaded(),
    )
    val mediaLoadData = MediaLoadData(loadable.type)
    val retryDelayMs: Long = loadErrorHandlingPolicy.getRetryDelayMsFor(
      LoadErrorHandlingPolicy.LoadErrorInfo(
        loadEventInfo, mediaLoadData, error, errorCount
      )
    )
    // Passing false keeps the error count, so the count the policy sees rises with each retry of
    // the same load.
    val loadErrorAction: Loader.LoadErrorAction =
      if (retryDelayMs == C.TIME_UNSET) Loader.DONT_RETRY_FATAL else Loader.createRetryAction(
        false, retryDelayMs
      )
    val retry = loadErrorAction.isRetry()
    eventDispatcher.loadError(loadEventInfo, loadable.type, error, !retry)
    // The task is concluded only when no retry follows, so the policy keeps its state across
    // retries.
    if (!retry) {
      loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
    }
    return loadErrorAction
  }

  /**
   * Defaults to the standard DRM provider and load error policy until the setters replace them;
   * each setter returns this so calls can be chained.
   */
  @Suppress("UNUSED")
  class Factory(
    private val dataSourceFactory: DataSource.Factory,
    ) : MediaSource.Factory {

    private var drmSessionManagerProvider: DrmSessionManagerProvider = DefaultDrmSessionManagerProvider()
    private var loadErrorHandlingPolicy: LoadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()

    override fun setDrmSessionManagerProvider(
      drmSessionManagerProvider: DrmSessionManagerProvider,
      ): Factory {
      this.drmSessionManagerProvider = drmSessionManagerProvider
      return this
    }

    override fun setLoadErrorHandlingPolicy(
      loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
      ): Factory {
      this.loadErrorHandlingPolicy = loadErrorHandlingPolicy
      return this
    }

    /**
     * Only C.CONTENT_TYPE_OTHER is advertised, so selection by content type will not pick this
     * factory for the DASH, HLS or SmoothStreaming types.
     */
    override fun getSupportedTypes(): IntArray = intArrayOf(C.CONTENT_TYPE_OTHER)

    /**
     * Requires a local configuration, whose URI becomes the manifest URI, and asks the provider
     * for a DRM manager for this one item.
     */
    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
      val uri = mediaItem.localConfiguration!!.uri
      return HespMediaSource(
        uri,
        mediaItem,
        dataSourceFactory,
        loadErrorHandlingPolicy,
        drmSessionManagerProvider.get(
          mediaItem
        )
      )
    }
  }
}
