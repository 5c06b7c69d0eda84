/*
 * Routes player calls to a backing content player that can be swapped at runtime, starting from a
 * DummyContentPlayer. Each setSource first resets. It then picks a factory for the source from the
 * registry, falling back to the Media3 factory, and replaces the backing player when needed before
 * delegating to RoutedPlayer. replacePlayer moves the renderer from the old player to the new one
 * and carries over preload, playback rate, volume and mute. invalidatePlayer swaps in an error
 * player, and rendering target and surface calls go directly to the renderer.
 */
package com.valsafen.android.internal.contentplayer

import android.content.Context
import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.events.ErrorEventImpl
import com.valsafen.android.internal.fallback.ErrorPlayer
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.render.PlayerRenderer
import com.valsafen.android.internal.util.ResultCallback
import java.util.Date

internal class SwitchingContentPlayer(
    private val context: Context,
    private val viewsHolder: PlayerRenderer,
    private val config: ValsaFenConfig,
    private val lifecycleManager: LifeCycleDispatcher,
    private val network: DefaultNetwork,
    private val contentPlayerRegistry: ContentPlayerRegistry,
) : RoutedPlayer(DummyContentPlayer()) {

    /**
     * This matches the initial DummyContentPlayer, so the first source that resolves to any other
     * factory creates a new player.
     */
    private var currentContentPlayerFactory : ContentPlayerFactory = DummyContentPlayer.DummyContentPlayerFactory

    /**
     * Attempts to replace the internal backing player, if needed
     */
    fun selectPlayerForSource(description: SourceDescription?) {
        if (description == null) {
            // Without a source description there is no player to select
            return
        }
        // A source that no registered factory accepts is still given to the Media3 player.
        val newContentPlayerFactory = contentPlayerRegistry.getSupportedFactory(description)
            ?: Media3ContentPlayer.Media3PlayerFactory
        // Factories are compared by equality, so the same non-FMP4 factory keeps the existing
        // player.
        if (newContentPlayerFactory != currentContentPlayerFactory ||
            newContentPlayerFactory.getContentPlayerType() == ContentPlayerType.FMP4
        ) {
            // A new instance is created when the factory changes, and always for fMP4
            currentContentPlayerFactory = newContentPlayerFactory
            val newPlayer = newContentPlayerFactory
                .createPlayer(
                    context = context,
                    viewsHolder = viewsHolder,
                    config = config,
                    lifecycleManager = lifecycleManager,
                    network = network,
                )
            replacePlayer(newPlayer)
        }
    }

    override fun addIntegration(integration: Integration) {
        throwIntegrationsShouldBeHandledAboveBasePlayer()
    }

    override fun removeIntegration(integration: Integration) {
        throwIntegrationsShouldBeHandledAboveBasePlayer()
    }

    /**
     * Has no effect here; the surface is read from the renderer, as getSurface shows.
     */
    override fun setSurface(surface: Surface?) {
    }

    /**
     * The backing player is chosen only inside the reset callback, so any swap happens after reset
     * has reported completion.
     */
    override fun setSource(description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        reset { v: Void? ->
            setSourceAfterReset(
                description = description,
                config = config,
                callback = callback,
                v = v
            )
        }
    }

    private fun setSourceAfterReset(
        description: SourceDescription?,
        config: ValsaFenConfig,
        callback: ResultCallback<Void?>?,
        v: Void?,
    ) {
        selectPlayerForSource(description)
        super.setSource(description, config, callback)
    }

    fun replacePlayer(player: ContentPlayer) {
        // The settings are read from the outgoing player before the swap, so the new player
        // continues with the same preload, playback rate, volume and mute state.
        val previousPlayer = this.player
        previousPlayer.also {
            val preload = it.preload
            val playbackRate = it.playbackRate
            val volume = it.volume
            val muted = it.isMuted
            // Clear the track wrappers of the previous player
            audioTracks.clear()
            videoTracks.clear()
            textTracks.clear()
            // Detach the previous player from the view before swapping
            viewsHolder.setContentPlayer(null)
            swapPlayer(player)
            viewsHolder.setContentPlayer(player)
            // The previous player is destroyed only after the new one is set on the view
            previousPlayer.destroy(null)
            // Set preserved properties on a new player
            player.setPreload(preload)
            player.playbackRate = playbackRate
            player.volume = volume
            player.isMuted = muted
        }
    }

    /**
     * Always null.
     */
    override fun getIntegration(integrationType: IntegrationType): Integration? {
        return null
    }

    override fun getRenderingTarget(): RenderingTarget {
        return viewsHolder.getRenderingTarget()
    }

    override fun getSurface(): Surface? {
        return viewsHolder.surface
    }

    /**
     * Does nothing once the player is invalid. Recording ErrorPlayerFactory as current means the
     * next selectPlayerForSource sees a different factory and creates a real player again. The
     * error event is dispatched only after the error player is in place.
     */
    override fun invalidatePlayer(exception: ValsaFenException) {
        if (isInvalid()) return
        currentContentPlayerFactory = ErrorPlayer.ErrorPlayerFactory
        replacePlayer(
            ErrorPlayer(
                context = context,
                exception = exception,
                viewsHolder = viewsHolder
            )
        )
        this.dispatchEvent(ErrorEventImpl(Date(), exception))
    }

    /**
     * The source is used to choose a player only while the dummy is in place. Otherwise, the
     * current backing player receives the preload as it is, without a factory lookup.
     */
    override fun preloadSource(source: SourceDescription, config: ValsaFenConfig) {
        if (player is DummyContentPlayer) {
            selectPlayerForSource(source)
        }
        player.preloadSource(source, config)
    }

    /**
     * The renderer gets its shutter and has its overlay cleared before the routed reset runs.
     */
    override fun reset(callback: ResultCallback<Void?>?) {
        viewsHolder.addShutter()
        viewsHolder.overlay.clear()
        super.reset(callback)
    }

    /**
     * The value is applied to the renderer first and then passed to super.
     */
    override fun setAspectRatio(aspectRatio: AspectRatio) {
        viewsHolder.setAspectRatio(aspectRatio)
        super.setAspectRatio(aspectRatio)
    }

    /**
     * Ignored once the player is invalid, as setRenderingTarget also is.
     */
    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        if (isInvalid()) return
        viewsHolder.setCustomSurface(surface, width, height)
    }

    override fun setRenderingTarget(renderingTarget: RenderingTarget) {
        if (isInvalid()) return
        viewsHolder.setRenderingTarget(renderingTarget)
    }

    /**
     * This goes to the backing player's own switchToPreloaded, so the reset and player reselection
     * that setSource performs here do not run.
     */
    override fun switchToPreloaded() {
        player.switchToPreloaded()
    }
}
