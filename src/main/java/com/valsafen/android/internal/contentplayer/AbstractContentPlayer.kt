/*
 * Provides the shared base for content players: it owns the audio, video and text track lists and
 * the current ready state, and turns ready-state changes into load and play-readiness events sent
 * through the inherited event dispatcher. Subclasses report progress by calling setReadyState.
 * reset clears the once-only load flags before dropping to HAVE_NOTHING, so the next load fires
 * those events again. Integrations, rendering targets, custom surfaces and invalidation are
 * refused here by throwing. preloadSource only stores a source and config, which switchToPreloaded
 * later passes to setSource.
 */
package com.valsafen.android.internal.contentplayer

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.events.CanPlayEvent
import com.valsafen.android.internal.events.CanPlayThroughEvent
import com.valsafen.android.internal.events.LoadedDataEvent
import com.valsafen.android.internal.events.LoadedMetadataEvent
import com.valsafen.android.internal.events.ReadyStateChangeEvent
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.tracks.AudioTrackList
import com.valsafen.android.internal.tracks.VideoTrackList
import com.valsafen.android.internal.texttrack2.TextTrackListImpl
import com.valsafen.android.internal.util.ResultCallback
import java.util.Date

public abstract class AbstractContentPlayer :
    EventDispatcherImpl<PlayerEvent<*>>(), ContentPlayer {

    private val audioTracks = AudioTrackList()
    private val videoTracks = VideoTrackList()
    private val textTracks = TextTrackListImpl()
    /**
     * Starts at HAVE_NOTHING; only setReadyState changes it.
     */
    private var _readyState: ReadyState = ReadyState.HAVE_NOTHING

    internal fun clearTracks() {
        getAudioTracks().clear()
        getVideoTracks().clear()
        getTextTracks().clear()
    }

    /**
     * Does nothing unless the state really changes. Jumping from HAVE_NOTHING straight to
     * HAVE_ENOUGH_DATA dispatches LOADEDMETADATA, LOADEDDATA, CANPLAY, CANPLAYTHROUGH and then the
     * state change event, in that order. The two loaded events fire once until reset clears their
     * flags. CANPLAY and CANPLAYTHROUGH fire on every upward crossing, so dropping to
     * HAVE_METADATA and climbing back fires them again.
     */
    internal fun setReadyState(newReadyState: ReadyState) {
        val oldReadyState = _readyState
        if (oldReadyState == newReadyState) return
        // The field is updated before any dispatch, so listeners calling getReadyState see the new
        // value, as does the readyState passed to the final event.
        _readyState = newReadyState
        if (newReadyState >= ReadyState.HAVE_METADATA && !loadedMetadataFired) {
            dispatchEvent(
                LoadedMetadataEvent(PlayerEventTypes.LOADEDMETADATA, Date(), currentTime)
            )
            loadedMetadataFired = true
        }
        // LOADEDDATA is tied to HAVE_CURRENT_DATA here, so current-frame data alone fires
        // it.
        if (newReadyState >= ReadyState.HAVE_CURRENT_DATA && !loadedDataFired) {
            dispatchEvent(
                LoadedDataEvent(PlayerEventTypes.LOADEDDATA, Date(), currentTime)
            )
            loadedDataFired = true
        }
        if (oldReadyState < ReadyState.HAVE_FUTURE_DATA && newReadyState >= ReadyState.HAVE_FUTURE_DATA) {
            dispatchEvent(
                CanPlayEvent(PlayerEventTypes.CANPLAY, Date(), currentTime)
            )
        }
        if (oldReadyState < ReadyState.HAVE_ENOUGH_DATA && newReadyState >= ReadyState.HAVE_ENOUGH_DATA) {
            dispatchEvent(
                CanPlayThroughEvent(PlayerEventTypes.CANPLAYTHROUGH, Date(), currentTime)
            )
        }
        // Finally dispatch the ready state change event itself
        dispatchEvent(
            ReadyStateChangeEvent(Date(), currentTime, readyState)
        )
    }

    override fun getReadyState(): ReadyState = _readyState

    override fun getAudioTracks(): AudioTrackList = audioTracks

    override fun getVideoTracks(): VideoTrackList = videoTracks

    override fun getTextTracks(): TextTrackListImpl = textTracks

    override fun addIntegration(integration: Integration) {
        throwShouldBeHandledAboveContentPlayer()
    }

    /**
     * Removes all listeners before clearing the tracks, then reports completion synchronously with
     * a null result.
     */
    override fun destroy(callback: ResultCallback<Void?>?) {
        removeAllEventListeners()
        clearTracks()
        callback?.onResult(null)
    }

    /**
     * Always null, because no integrations are kept at this level.
     */
    override fun getIntegration(integrationType: IntegrationType): Integration? {
        return null
    }

    /**
     * throwShouldBeHandledAboveContentPlayer cannot return: it is the whole body of a function
     * that must return a RenderingTarget, so its type is Nothing.
     */
    override fun getRenderingTarget(): RenderingTarget {
        throwShouldBeHandledAboveContentPlayer()
    }

    override fun invalidatePlayer(exception: ValsaFenException) {
        throwShouldBeHandledAboveContentPlayer()
    }

    private var invalidated = false
    override fun isInvalid(): Boolean = invalidated

    private var preloadedSource: SourceDescription? = null
    private var preloadedConfig: ValsaFenConfig? = null
    private var loadedMetadataFired = false
    private var loadedDataFired = false

    /**
     * Only records the pair, and a second call overwrites the first. Nothing loads until
     * switchToPreloaded.
     */
    override fun preloadSource(source: SourceDescription, config: ValsaFenConfig) {
        preloadedSource = source
        preloadedConfig = config
    }

    override fun removeIntegration(integration: Integration) {
        throwShouldBeHandledAboveContentPlayer()
    }

    /**
     * The flags are cleared before the state drop so that the next rise to HAVE_METADATA and
     * HAVE_CURRENT_DATA fires the loaded events again. The drop itself dispatches a state change
     * event unless the state was already HAVE_NOTHING.
     */
    override fun reset(callback: ResultCallback<Void?>?) {
        this.loadedMetadataFired = false
        this.loadedDataFired = false
        this.setReadyState(ReadyState.HAVE_NOTHING)
        this.clearTracks()
        callback?.onResult(null)
    }

    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        throwShouldBeHandledAboveContentPlayer()
    }

    override fun setRenderingTarget(renderingTarget: RenderingTarget) {
        throwShouldBeHandledAboveContentPlayer()
    }

    /**
     * Throws IllegalStateException if preloadSource was never called. The stored values are not
     * cleared, so a second call loads the same source again. The setSource result is ignored
     * through an empty callback.
     */
    override fun switchToPreloaded() {
        val preloadedSource = this.preloadedSource
            ?: throw IllegalStateException("Preloaded source is null. Did you forget to call preloadSource() before?")
        val preloadedConfig = this.preloadedConfig
            ?: throw IllegalStateException("Preloaded ValsaFenConfig is null. Did you forget to call preloadSource() before?")
        setSource(preloadedSource, preloadedConfig) { }
    }
}
