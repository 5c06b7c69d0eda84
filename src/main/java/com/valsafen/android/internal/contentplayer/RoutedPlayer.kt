package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.internal.abr.DelegatingAbr
import com.valsafen.android.internal.hesp3.HespApiRouter
import com.valsafen.android.internal.latencycontrol.SwappableLatencyManager
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.tracks.AudioTrackList
import com.valsafen.android.internal.tracks.AudioTrackSync
import com.valsafen.android.internal.tracks.VideoTrackList
import com.valsafen.android.internal.tracks.VideoTrackSync
import com.valsafen.android.internal.texttrack2.TextTrackListImpl
import com.valsafen.android.internal.texttrack2.TextTrackListForwarder
import com.valsafen.android.internal.util.ResultCallback

/**
 * A routed player is a forwarding player that also has internal routers for the player's child objects.
 * This allows for the wrapped player to be changed, an action called swapping.
 * Consumers can keep a live reference to the child objects themselves.
 */
open class RoutedPlayer(player: ContentPlayer, forwardEvents: Boolean = true) : ForwardingContentPlayer(player, forwardEvents) {

    /**
     * Routers for the child objects of the wrapped player.
     */
    private val audioTracksRouter = AudioTrackSync(player.audioTracks)
    /**
     * Each router starts on the initial player's child object and is re-pointed by swapPlayer. The
     * getters below return the routers, so references consumers keep stay valid across swaps.
     */
    private val videoTracksRouter = VideoTrackSync(player.videoTracks)
    private val textTracksRouter = TextTrackListForwarder(player.textTracks)
    private val hespApiRouter = HespApiRouter(player.hespApi)
    private val abrRouter = DelegatingAbr(player.abr)
    private val latencyManagerRouter = SwappableLatencyManager(player.latencyManager)

    override fun getAudioTracks(): AudioTrackList = audioTracksRouter

    override fun getVideoTracks(): VideoTrackList = videoTracksRouter

    override fun getTextTracks(): TextTrackListImpl = textTracksRouter

    override fun getHespApi(): HespApi = hespApiRouter

    override fun getAbr(): Abr = abrRouter

    override fun getLatencyManager(): LatencyManager = latencyManagerRouter

    /**
     * Applies a state snapshot to some target.
     * Uses the state of the player to generate events for the dispatcher.
     */
    open fun applyState(newPlayer: ContentPlayer, oldState: PlayerState) =
        applyPlayerState(newPlayer, oldState, this)

    override fun destroy(destroyPlayer: Boolean, callback: ResultCallback<Void?>?) {
        // Also clean up the routers.
        audioTracksRouter.destroy()
        videoTracksRouter.destroy()
        textTracksRouter.destroy()
        hespApiRouter.destroy()
        // The routers are torn down before the wrapped player.
        super.destroy(destroyPlayer, callback)
    }

    /**
     * Tries to swap the source player with the target, retaining the source state and event listeners.
     *
     * @param newPlayer the player to replace the source player
     * @param swapCallback the callback to invoke after the source is swapped out
     */
    fun swapPlayer(newPlayer: ContentPlayer, swapCallback: () -> Unit = {}) {
        checkNotDestroyed()
        val oldPlayer = player
        // Swapping to the same instance does nothing, so there is no listener churn and no
        // repeated events.
        if (oldPlayer === newPlayer) {
            return
        }
        // Captured before anything is detached or replaced, so the snapshot holds the old player's
        // values.
        val oldState = capturePlayerState(oldPlayer)
        if (forwardEvents) {
            // Forwarding stops first, so the old player's later events no longer reach this
            // player's listeners.
            oldPlayer.removeAllEventListener(forwardPlayerEvent)
        }
        player = newPlayer
        // Routers are re-pointed before swapCallback runs, so the callback already sees the new
        // player's child objects.
        audioTracksRouter.currentContext = newPlayer.audioTracks
        videoTracksRouter.currentContext = newPlayer.videoTracks
        textTracksRouter.currentContext = newPlayer.textTracks
        hespApiRouter.currentContext = newPlayer.hespApi
        abrRouter.currentContext = newPlayer.abr
        latencyManagerRouter.setCurrentContext(newPlayer.latencyManager)
        swapCallback()
        // The catch-up events go out through this player's own dispatcher. Forwarding from
        // newPlayer is attached only afterwards, so these reach listeners before any event
        // forwarded from the new player.
        applyState(newPlayer, oldState)
        if (forwardEvents) {
            newPlayer.addAllEventListener(forwardPlayerEvent)
        }
    }
}
