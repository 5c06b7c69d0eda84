package com.valsafen.android.internal.player

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.player.BasicContentPlayer
import com.valsafen.android.internal.event.EventDispatcherWithAll
import com.valsafen.android.internal.tracks.AudioTrackList
import com.valsafen.android.internal.tracks.VideoTrackList
import com.valsafen.android.internal.texttrack2.TextTrackList2

/**
 * Each playback backend implements this contract. It combines core playback from
 * BasicContentPlayer with dispatch of PlayerEvent to listeners.
 */
interface ContentPlayer : BasicContentPlayer, EventDispatcherWithAll<PlayerEvent<*>> {

    fun invalidatePlayer(exception: ValsaFenException)
    fun isInvalid(): Boolean

    fun getVideoTracks(): VideoTrackList

    fun getAudioTracks(): AudioTrackList

    fun getTextTracks(): TextTrackList2

    fun setCustomSurface(surface: Surface, width: Int, height: Int)

    /**
     * The source may be null. The configuration is supplied with each call.
     */
    fun preloadSource(source: SourceDescription?, configuration: ValsaFenConfig)
    fun switchToPreloaded()

    var renderingTarget: RenderingTarget

    /**
     * Returns null when no integration of the given type is present.
     */
    fun getIntegration(type: IntegrationType): Integration?
    fun addIntegration(integration: Integration)
    fun removeIntegration(integration: Integration)
}
