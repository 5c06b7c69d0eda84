/*
 * Moves playback between a base player and a cast player, carrying over the enabled audio track,
 * the showing text track and the playback rate, plus the position on the way back.
 * switchToChromecastPlayer must run before switchToContent, which reads the lateinit
 * castContentPlayer. The two ADDTRACK listeners are moved to whichever player is taking over, and
 * they re-enable an added track that matches the one remembered at switch time. Each switch is
 * asynchronous: reset or setSource completes, then a chained private method finishes the swap and
 * calls the caller's callback.
 */
package com.valsafen.android.internal.cast

import android.widget.FrameLayout
import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.player.track.Track
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration
import com.valsafen.android.internal.chromecast.ChromecastDelegate
import com.valsafen.android.internal.contentplayer.RoutedPlayer
import com.valsafen.android.internal.flow.ThreadUtil
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent as AudioAddTrackEvent

/**
 * Player that switches playback between a base [ContentPlayer] and a cast [ContentPlayer].
 * The active audio and text track are carried over to the player that is switched to.
 */
internal class CastSwitchingPlayer @JvmOverloads constructor(
  private val basePlayer: ContentPlayer,
  castContainer: FrameLayout,
  private val config: ValsaFenConfig,
  private val lifecycleManager: LifeCycleDispatcher,
  private val onSourceSet: ResultCallback<Void?>,
  private val castOverlay: CastOverlay = CastOverlay(castContainer),
) : RoutedPlayer(basePlayer) {
  /**
   * Set on every switch to cast; reading it before the first switchToChromecastPlayer throws
   * UninitializedPropertyAccessException.
   */
  lateinit var castContentPlayer: ContentPlayer

  private val chromecastImpl = ChromecastDelegate()
  val cast = CastWrapper(chromecastImpl)

  /**
   * Runs for each audio track the listened-to player adds and enables it when matchesTrack pairs
   * it with the remembered audio track.
   */
  private val audioTrackUpdate = EventListener<AudioAddTrackEvent> { event ->
    if (matchesTrack(event.track, lastActiveAudioTrack)) {
      event.track.isEnabled = true
    }
  }

  private val textTrackUpdate = EventListener<AddTrackEvent> { event ->
    if (matchesTrack(event.track, lastActiveTextTrack)) {
      // The SHOWING mode is applied one second later on the main thread through
      // runOnMainThreadDelayed, not inside the event.
      runOnMainThreadDelayed { event.track.mode = TextTrackMode.SHOWING }
    }
  }

  private var lastActiveAudioTrack: MediaTrack<AudioQuality>? = null
  private var lastActiveTextTrack: TextTrack? = null

  fun switchToChromecastPlayer(
    castContentPlayer: ContentPlayer,
    callback: ResultCallback<Void>?
  ) {
    this.castContentPlayer = castContentPlayer
    // Captured from the base player before the listeners move, so tracks the cast player adds
    // later can be matched; null when none is enabled, which makes every match false.
    lastActiveAudioTrack = basePlayer.audioTracks.firstOrNull { it.isEnabled }
    lastActiveTextTrack = basePlayer.textTracks.firstOrNull { it.mode == TextTrackMode.SHOWING }

    // The listeners leave the base player so only tracks added by the cast player are matched
    // against the remembered ones.
    basePlayer.audioTracks.removeEventListener(AudioTrackListEventTypes.ADDTRACK, audioTrackUpdate)
    basePlayer.textTracks.removeEventListener(TextTrackListEventTypes.ADDTRACK, textTrackUpdate)
    castContentPlayer.audioTracks.addEventListener(AudioTrackListEventTypes.ADDTRACK, audioTrackUpdate)
    castContentPlayer.textTracks.addEventListener(TextTrackListEventTypes.ADDTRACK, textTrackUpdate)

    castContentPlayer.playbackRate = basePlayer.playbackRate
    // The base player is paused and reset only after routing has moved to the cast player.
    swapPlayer(castContentPlayer)

    basePlayer.pause()
    // The overlay is shown and the callbacks run only once the base reset reports back.
    basePlayer.reset { onCastSourceSet(callback, it) }
  }

  fun switchToContent(description: SourceDescription?, callback: ResultCallback<Void>?) {
    castContentPlayer.audioTracks.removeEventListener(AudioTrackListEventTypes.ADDTRACK, audioTrackUpdate)
    castContentPlayer.textTracks.removeEventListener(TextTrackListEventTypes.ADDTRACK, textTrackUpdate)
    // Read from the cast player after its listeners are removed, so these become the targets for
    // tracks the base player adds.
    lastActiveAudioTrack = castContentPlayer.audioTracks.firstOrNull { it.isEnabled }
    lastActiveTextTrack = castContentPlayer.textTracks.firstOrNull { it.mode == TextTrackMode.SHOWING }

    basePlayer.audioTracks.addEventListener(AudioTrackListEventTypes.ADDTRACK, audioTrackUpdate)
    basePlayer.textTracks.addEventListener(TextTrackListEventTypes.ADDTRACK, textTrackUpdate)

    // Position and rate are copied in restorePlaybackOnBase only after the new source has been
    // set.
    basePlayer.setSource(description, config) { restorePlaybackOnBase(callback, it) }
  }

  private fun restorePlaybackOnBase(callback: ResultCallback<Void>?, unused: Void?) {
    basePlayer.currentTime = castContentPlayer.currentTime
    basePlayer.playbackRate = castContentPlayer.playbackRate
    // Captured before swapPlayer changes the routed player.
    val wasPaused = this.isPaused
    castOverlay.hide()
    swapPlayer(basePlayer)
    castContentPlayer.pause()
    castContentPlayer.reset { syncPlaybackState(wasPaused, callback, it) }
  }

  private fun syncPlaybackState(wasPaused: Boolean, callback: ResultCallback<Void>?, unused: Void?) {
    // Playback resumes only if it was not paused and the app is in the foreground; wasPaused false
    // in the foreground calls play(), anything else calls pause().
    if (wasPaused || lifecycleManager.isInBackground) {
      basePlayer.pause()
    } else {
      basePlayer.play()
    }
    callback?.onResult(null)
  }

  private fun onCastSourceSet(callback: ResultCallback<Void>?, unused: Void?) {
    onSourceSet.onResult(null)
    castOverlay.show()
    callback?.onResult(null)
  }

  /**
   * Language compares case-insensitively and label exactly: "EN"/"Main" matches "en"/"Main" but
   * not "en"/"main"; a null track on either side is never a match.
   */
  fun matchesTrack(track: Track?, track2: Track?): Boolean {
    if (track == null || track2 == null) {
      return false
    }
    return (track.language?.lowercase() == track2.language?.lowercase()
      && track.label == track2.label)
  }

  fun runOnMainThreadDelayed(function: () -> Unit) {
    // Delay is 1000 milliseconds.
    ThreadUtil.createMainThreadUtil().postDelayed({ function() }, 1000)
  }

  override fun addIntegration(integration: Integration) {
    when(integration) {
      is InternalCastIntegration -> {
        // The old integration is kept so the new one is set up and installed before the old one is
        // destroyed.
        val currentCastIntegration = chromecastImpl.castIntegration
        integration.setup(this)
        chromecastImpl.setCastIntegration(integration)
        currentCastIntegration?.destroy()
      }
      else -> super.addIntegration(integration)
    }
  }

  override fun destroy(forceOff: Boolean, callback: ResultCallback<Void?>?) {
    chromecastImpl.castIntegration?.let {
      // Detached from the delegate before being destroyed.
      chromecastImpl.setCastIntegration(null)
      it.destroy()
    }
    super.destroy(forceOff, callback)
  }

  override fun getIntegration(integrationType: IntegrationType): Integration? =
    when(integrationType) {
      IntegrationType.CAST -> chromecastImpl.castIntegration
      else -> super.getIntegration(integrationType)
    }

  override fun removeIntegration(integration: Integration) {
    // Cast integrations are skipped here; they are released only by destroy or when replaced in
    // addIntegration.
    if (integration !is InternalCastIntegration) {
      // see destroy
      super.removeIntegration(integration)
    }
  }
}
