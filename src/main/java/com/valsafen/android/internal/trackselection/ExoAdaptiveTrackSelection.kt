/*
 * Extends media3's AdaptiveTrackSelection with two gates on which formats may be chosen. When a
 * cache or persistent storage is given, updateSelectedTrack first runs the base selection with
 * canSelectFormat admitting only formats that have a cached chunk. If no format qualifies, that
 * restriction is turned off and selection runs again normally. The chunk queue and iterators are
 * kept in fields only while a base call runs, so canSelectFormat can read them. Separately, with
 * an ABR strategy and no cache restriction, isTrackExcluded allows only the strategy's format
 * until the TrackSelectionState shared through CachingFactory records a loaded chunk.
 */
package com.valsafen.android.internal.trackselection

import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Clock
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheKeyFactory
import androidx.media3.exoplayer.source.chunk.MediaChunk
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection.AdaptationCheckpoint
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.google.common.collect.ImmutableList
import com.valsafen.android.api.abr.AbrStrategyConfiguration
import com.valsafen.android.api.abr.AbrStrategyType
import com.valsafen.android.core.cache.PersistentStorage
import com.valsafen.android.internal.datasource.CacheKeys
import kotlinx.coroutines.runBlocking

/**
 * All constructor parameters except cache, cacheKeyFactory, storage and abrStrategy go to the base
 * class unchanged.
 */
class ExoAdaptiveTrackSelection(
    private val cache: Cache?,
    private val cacheKeyFactory: CacheKeyFactory = CacheKeyFactory.DEFAULT,
    private val storage: PersistentStorage?,
    private val abrStrategy: AbrStrategyConfiguration?,
    group: TrackGroup,
    tracks: IntArray,
    type: Int,
    private val bandwidthMeter: BandwidthMeter,
    minDurationForQualityIncreaseMs: Long,
    maxDurationForQualityDecreaseMs: Long,
    minDurationToRetainAfterDiscardMs: Long,
    maxWidthToDiscard: Int,
    maxHeightToDiscard: Int,
    bandwidthFraction: Float,
    bufferedFractionToLiveEdgeForQualityIncrease: Float,
    adaptationCheckpoints: List<AdaptationCheckpoint>,
    clock: Clock
) : AdaptiveTrackSelection(
    group,
    tracks,
    type,
    bandwidthMeter,
    minDurationForQualityIncreaseMs,
    maxDurationForQualityDecreaseMs,
    minDurationToRetainAfterDiscardMs,
    maxWidthToDiscard,
    maxHeightToDiscard,
    bandwidthFraction,
    bufferedFractionToLiveEdgeForQualityIncrease,
    adaptationCheckpoints,
    clock
) {

    /**
     * Non-null only while a base updateSelectedTrack or evaluateQueueSize call runs;
     * canSelectFormat requires it, so calling that method outside those windows throws
     * IllegalStateException.
     */
    private var queue: List<MediaChunk>? = null
    /**
     * Set only during the restricted updateSelectedTrack pass and indexed like the selection's
     * tracks, so indexOf(format) picks a format's iterator; it is null during evaluateQueueSize,
     * where only queued chunks are checked.
     */
    private var mediaChunkIterators: Array<out MediaChunkIterator>? = null
    /**
     * Cleared before each restricted pass and set when canSelectFormat admits a format because of
     * a cached chunk.
     */
    private var foundCachedChunk: Boolean = false
    /**
     * Starts true if either cache or storage exists. After one restricted pass finds nothing
     * cached, it becomes false and no code here sets it back.
     */
    private var selectCachedChunksOnly = (cache != null || storage != null)

    /**
     * Held in one instance per CachingFactory generation, so a chunk seen by any selection (for
     * example video) also lifts the gate for the others (for example audio).
     */
    internal class TrackSelectionState {
        var hasLoadedFirstChunk: Boolean = false
    }

    /**
     * Assigned by CachingFactory right after construction. An instance built another way must set
     * it before updateSelectedTrack or isTrackExcluded runs, or
     * UninitializedPropertyAccessException is thrown.
     */
    internal lateinit var state: TrackSelectionState

    /**
     * Factory for creating [ExoAdaptiveTrackSelection] instances.
     */
    class CachingFactory internal constructor(
        private val cache: Cache?,
        private val cacheKeyFactory: CacheKeyFactory = CacheKeyFactory.DEFAULT,
        private val storage: PersistentStorage?,
        private val minDurationForQualityIncreaseMs: Int = DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
        private val maxDurationForQualityDecreaseMs: Int = DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
        private val minDurationToRetainAfterDiscardMs: Int = DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
        private val maxWidthToDiscard: Int = DEFAULT_MAX_WIDTH_TO_DISCARD,
        private val maxHeightToDiscard: Int = DEFAULT_MAX_HEIGHT_TO_DISCARD,
        private val bandwidthFraction: Float = DEFAULT_BANDWIDTH_FRACTION,
        private val bufferedFractionToLiveEdgeForQualityIncrease: Float = DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE,
        private val clock: Clock = Clock.DEFAULT
    ) : AdaptiveTrackSelection.Factory(
        minDurationForQualityIncreaseMs,
        maxDurationForQualityDecreaseMs,
        minDurationToRetainAfterDiscardMs,
        maxWidthToDiscard,
        maxHeightToDiscard,
        bandwidthFraction,
        bufferedFractionToLiveEdgeForQualityIncrease,
        clock
    ) {

        /**
         * Read when each selection is created, so a change affects only selections made
         * afterwards.
         */
        var abrStrategy: AbrStrategyConfiguration? = null

        /** Shared by the selections this factory makes: the first chunk loaded by any lifts the strategy gate. */
        private var state = TrackSelectionState()

        /** Arms the strategy gate again for the selections made from now on, those of a new source. */
        internal fun reset() {
            state = TrackSelectionState()
        }

        public override fun createAdaptiveTrackSelection(
            group: TrackGroup, tracks: IntArray,
            type: Int,
            bandwidthMeter: BandwidthMeter,
            adaptationCheckpoints: ImmutableList<AdaptationCheckpoint>
        ): AdaptiveTrackSelection {
            // The durations are held as Int here but widened to the Long values the selection
            // constructor takes.
            return ExoAdaptiveTrackSelection(
                cache,
                cacheKeyFactory, storage,
                abrStrategy,
                group, tracks, type, bandwidthMeter,
                minDurationForQualityIncreaseMs.toLong(),
                maxDurationForQualityDecreaseMs.toLong(),
                minDurationToRetainAfterDiscardMs.toLong(), maxWidthToDiscard, maxHeightToDiscard,
                bandwidthFraction, bufferedFractionToLiveEdgeForQualityIncrease,
                adaptationCheckpoints,
                clock
            ).also { it.state = state }
        }
    }

    /**
     * The base class orders tracks by decreasing bitrate, so last() is the lowest-bitrate track
     * and first() the highest.
     */
    internal fun selectFormatForStrategy(abrStrategy: AbrStrategyConfiguration): Format {
        val preferredFormatIndex: Int?
        preferredFormatIndex = (when (abrStrategy.type) {
            AbrStrategyType.PERFORMANCE -> {
                tracks.last()
            }

            AbrStrategyType.QUALITY -> {
                tracks.first()
            }

            // First track whose bitrate does not exceed the configured bitrate, or the
            // bandwidth estimate when no bitrate is configured.
            AbrStrategyType.BANDWIDTH -> {
                // Example: with a configured 1,500,000 and track bitrates 3,000,000, 1,200,000 and
                // 600,000, the 1,200,000 track is chosen. If every bitrate is above the limit or
                // unknown, the lowest track is used.
                val mediaBitrate = abrStrategy.metadata?.bitrate?.toLong() ?: bandwidthMeter.bitrateEstimate
                tracks.firstOrNull {
                    val bitrate: Int = trackGroup.getFormat(it).bitrate
                    bitrate != Format.NO_VALUE &&
                            bitrate <= mediaBitrate
                } ?: tracks.last()
            }
        })
        return trackGroup.getFormat(preferredFormatIndex)
    }

    /**
     * Returns true if the cache holds any bytes in the chunk's range, even a partial range;
     * otherwise it asks the persistent storage.
     */
    internal fun isChunkCached(dataSpec: androidx.media3.datasource.DataSpec): Boolean {
        if (cache != null) {
            val key: String = cacheKeyFactory.buildCacheKey(dataSpec)
            if (cache.getCachedBytes(key, dataSpec.position, dataSpec.length)
                    > 0) {
                return true
            }
        }

        // runBlocking suspends nothing; it blocks the calling playback thread until the storage
        // lookup finishes.
        val isCached = storage != null && runBlocking {
            val dataSpecKey = CacheKeys.createSegmentEntryKey(dataSpec)
            storage.segments.contains(dataSpecKey)
        }

        return isCached
    }

    /**
     * In cache-only mode this replaces the base bitrate check entirely: a cached chunk admits a
     * format whatever its bitrate.
     */
    public override fun canSelectFormat(format: Format, trackBitrate: Int, effectiveBitrate: Long): Boolean {
        if (!selectCachedChunksOnly) return super.canSelectFormat(
            format,
            trackBitrate,
            effectiveBitrate
        )
        val i = indexOf(format)
        mediaChunkIterators?.getOrNull(i)?.let { it ->
            var dataSpec: DataSpec? = null
            // The iterator is rewound both before and after peeking its first chunk, so the base
            // class still sees it from the start.
            it.reset()
            if (it.next()) {
                dataSpec = it.dataSpec
            }
            it.reset()
            if (dataSpec != null && isChunkCached(dataSpec)) {
                foundCachedChunk = true
                return true
            }
        }
        val currentQueue = checkNotNull(queue)
        if (currentQueue.isNotEmpty()) {
            for (queuedMediaChunk in currentQueue) {
                val trackFormat = queuedMediaChunk.trackFormat
                // Only queued chunks already in this format count; matching uses the format id.
                if (trackFormat.id == format.id) {
                    val dataSpec = queuedMediaChunk.dataSpec
                    if (isChunkCached(dataSpec)) {
                        foundCachedChunk = true
                        return true
                    }
                }
            }
        }
        // Rejecting the format here lets the base choose another, and if all are rejected
        // foundCachedChunk stays false.
        return false
    }

    /**
     * While only cached chunks may be selected, a first selection pass is restricted to formats
     * with cached chunks; if none is found, the selection is repeated without that restriction.
     */
    override fun updateSelectedTrack(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        availableDurationUs: Long,
        queue: MutableList<out MediaChunk>,
        mediaChunkIterators: Array<out MediaChunkIterator>
    ) {
        // A first chunk counts as loaded once anything is buffered or more than one chunk is
        // queued.
        if (bufferedDurationUs > 0 || queue.size > 1) {
            state.hasLoadedFirstChunk = true
        }

        if (selectCachedChunksOnly) {
            foundCachedChunk = false
            this.queue = queue
            this.mediaChunkIterators = mediaChunkIterators
            super.updateSelectedTrack(
                playbackPositionUs,
                bufferedDurationUs,
                availableDurationUs,
                queue,
                mediaChunkIterators
            )
            this.queue = null
            this.mediaChunkIterators = null
            // At least one format was admitted, so the restricted selection stands.
            if (foundCachedChunk) return

            // Fallback if no cached chunks were found
            selectCachedChunksOnly = false
            // Each iterator is returned to its start before the unrestricted pass runs over the
            // same arrays.
            for (iter in mediaChunkIterators) {
                iter.reset()
            }
        }
        super.updateSelectedTrack(
            playbackPositionUs,
            bufferedDurationUs,
            availableDurationUs,
            queue,
            mediaChunkIterators
        )
    }

    /**
     * Exposes the queue because the base may call canSelectFormat while evaluating it. With no
     * iterators stored, only queued chunks are checked then.
     */
    override fun evaluateQueueSize(playbackPositionUs: Long, queue: List<MediaChunk>): Int {
        this@ExoAdaptiveTrackSelection.queue = queue
        val queueSize = super.evaluateQueueSize(playbackPositionUs, queue)
        this@ExoAdaptiveTrackSelection.queue = null
        return queueSize
    }

    override fun isTrackExcluded(index: Int, nowMs: Long): Boolean {
        // Base exclusion applies while cache-only mode is on, when no strategy is set, or once any
        // selection sharing the state has loaded a chunk.
        if (selectCachedChunksOnly || abrStrategy == null || state.hasLoadedFirstChunk) {
            return super.isTrackExcluded(index, nowMs)
        }
        // Until the first chunk has loaded, only the format chosen by the ABR strategy is allowed.
        val initialFormat = selectFormatForStrategy(abrStrategy)
        // Formats are compared with equals, so every track except the strategy's format is
        // reported as excluded.
        return (this.getFormat(index)) != initialFormat
    }
}
