/*
 * Turns the difference between an earlier player snapshot and a player's current properties into
 * player events. capturePlayerState reads twelve properties of a ContentPlayer into a PlayerState.
 * applyPlayerState captures the target player itself and compares that capture with the snapshot
 * it is given. For each property that changed, it sends one matching event to the dispatcher, in a
 * fixed order. RoutedPlayer.swapPlayer takes the snapshot from the old player before the swap and
 * calls this after the new player is in place, so listeners see only what changed across the swap.
 */
package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.internal.events.CanPlayEvent
import com.valsafen.android.internal.events.CanPlayThroughEvent
import com.valsafen.android.internal.events.DurationChangeEventImpl
import com.valsafen.android.internal.events.EndedEventImpl
import com.valsafen.android.internal.events.ErrorEventImpl
import com.valsafen.android.internal.events.LoadedDataEvent
import com.valsafen.android.internal.events.LoadedMetadataEvent
import com.valsafen.android.internal.events.PauseEventImpl
import com.valsafen.android.internal.events.PlayEventImpl
import com.valsafen.android.internal.events.PlaybackRateChangeEvent
import com.valsafen.android.internal.events.ReadyStateChangeEvent
import com.valsafen.android.internal.events.SeekedEvent
import com.valsafen.android.internal.events.SeekingEventImpl
import com.valsafen.android.internal.events.TimeUpdateEventImpl
import com.valsafen.android.internal.events.VideoSizeChangeEvent
import com.valsafen.android.internal.events.VolumeChangeEvent
import com.valsafen.android.internal.event.EventDispatcherWithAll
import com.valsafen.android.internal.player.ContentPlayer

import java.util.Date

/**
 * Applies a state snapshot to some target.
 * Uses the state of the player to generate events for the dispatcher.
 */
internal fun applyPlayerState(
    to: ContentPlayer,
    from: PlayerState,
    dispatcher: EventDispatcherWithAll<PlayerEvent<*>>
) {
    // This destructuring is positional and follows PlayerState's constructor order. If fields are
    // reordered there, these names silently bind to the wrong values.
    val (time, duration, ended, error, muted, paused, playbackRate, readyState, seeking, videoWidth, videoHeight, volume) = from
    // The target player is read once, here, so every comparison below sees one consistent set of
    // values.
    val newPlayerState = capturePlayerState(to)
    val newTime = newPlayerState.currentTime
    val newDuration = newPlayerState.duration
    val newEnded = newPlayerState.isEnded
    val newError = newPlayerState.error
    val newMuted = newPlayerState.isMuted
    val newPaused = newPlayerState.isPaused
    val newPlaybackRate = newPlayerState.playbackRate
    val newReadyState = newPlayerState.readyState
    val newSeeking = newPlayerState.isSeeking
    val newVideoWidth = newPlayerState.videoWidth
    val newVideoHeight = newPlayerState.videoHeight
    val newVolume = newPlayerState.volume
    // Program date-time is not part of PlayerState, so its change is never checked. It only rides
    // along on the time update.
    val currentProgramDateTime = to.currentProgramDateTime

    // Only transitions fire, so two paused states or two playing states produce no event.
    if (newPaused && !paused) {
        dispatcher.dispatchEvent(PauseEventImpl(Date(), newTime))
    } else if (!newPaused && paused) {
        dispatcher.dispatchEvent(PlayEventImpl(Date(), newTime))
    }

    // The four ready-state events (metadata, data, canplay, canplaythrough) fire when the new
    // player has reached their level and the old one had not. They are dispatched in
    // this order.
    if (newReadyState >= ReadyState.HAVE_METADATA && readyState < ReadyState.HAVE_METADATA) {
        dispatcher.dispatchEvent(
            LoadedMetadataEvent(
                PlayerEventTypes.LOADEDMETADATA,
                Date(),
                newTime
            )
        )
    }

    // NaN never equals anything, so without the NaN test a NaN duration would fire on every call.
    // For example, 120.0 to NaN sends nothing, while NaN to 120.0 sends a duration change.
    if (newDuration != duration && !newDuration.isNaN()) {
        dispatcher.dispatchEvent(
            DurationChangeEventImpl(
                PlayerEventTypes.DURATIONCHANGE,
                Date(),
                newDuration
            )
        )
    }

    // One event covers a change in either dimension. For example, 1280x720 to 1920x720 fires it
    // with the new size.
    if (newVideoWidth != videoWidth || newVideoHeight != videoHeight) {
        dispatcher.dispatchEvent(
            VideoSizeChangeEvent(
                Date(),
                newTime,
                newVideoWidth,
                newVideoHeight
            )
        )
    }

    if (newPlaybackRate != playbackRate) {
        dispatcher.dispatchEvent(
            PlaybackRateChangeEvent(
                Date(),
                newTime,
                newPlaybackRate
            )
        )
    }

    // This is an exact Double comparison, so any difference in time, however small, sends a time
    // update.
    if (newTime != time) {
        dispatcher.dispatchEvent(
            TimeUpdateEventImpl(
                Date(),
                newTime,
                currentProgramDateTime
            )
        )
    }

    // Only false to true fires. A player leaving the ended state sends nothing.
    if (newEnded && !ended) {
        dispatcher.dispatchEvent(
            EndedEventImpl(
                Date(),
                newTime
            )
        )
    }

    if (newReadyState >= ReadyState.HAVE_CURRENT_DATA && readyState < ReadyState.HAVE_CURRENT_DATA) {
        dispatcher.dispatchEvent(
            LoadedDataEvent(
                PlayerEventTypes.LOADEDDATA,
                Date(),
                newTime
            )
        )
    }

    // This mirrors the pause/play rule: entering a seek sends seeking, leaving one sends seeked,
    // and no change sends nothing.
    if (newSeeking && !seeking) {
        dispatcher.dispatchEvent(
            SeekingEventImpl(
                Date(),
                newTime
            )
        )
    } else if (!newSeeking && seeking) {
        dispatcher.dispatchEvent(
            SeekedEvent(
                Date(),
                newTime
            )
        )
    }

    // A mute toggle also fires this event, even though it carries only the volume. For example,
    // muting at volume 0.5 sends 0.5.
    if (newVolume != volume || newMuted != muted) {
        dispatcher.dispatchEvent(
            VolumeChangeEvent(
                Date(),
                newTime,
                newVolume
            )
        )
    }

    // These level checks rely on ReadyState's ordering. For example, going from HAVE_METADATA to
    // HAVE_ENOUGH_DATA sends loadeddata, canplay and canplaythrough, but not loadedmetadata.
    if (newReadyState >= ReadyState.HAVE_FUTURE_DATA && readyState < ReadyState.HAVE_FUTURE_DATA) {
        dispatcher.dispatchEvent(
            CanPlayEvent(
                PlayerEventTypes.CANPLAY,
                Date(),
                newTime
            )
        )
    }

    if (newReadyState >= ReadyState.HAVE_ENOUGH_DATA && readyState < ReadyState.HAVE_ENOUGH_DATA) {
        dispatcher.dispatchEvent(
            CanPlayThroughEvent(
                PlayerEventTypes.CANPLAYTHROUGH,
                Date(),
                newTime
            )
        )
    }

    // This also fires when the ready state drops, a case in which none of the level events above
    // fire.
    if (newReadyState != readyState) {
        dispatcher.dispatchEvent(
            ReadyStateChangeEvent(
                Date(),
                newTime,
                newReadyState
            )
        )
    }

    // Fires when the new player holds an error that the old player did not already have. It is
    // always wrapped as MEDIA_LOAD_ERROR.
    if (newError != null && newError != error) {
        // The player's error text becomes the exception message. A null error, or one equal to the
        // old error, sends nothing.
        val e = ValsaFenException(
            ErrorCode.MEDIA_LOAD_ERROR,
            newError
        )
        dispatcher.dispatchEvent(
            ErrorEventImpl(
                Date(),
                e
            )
        )
    }
}


/**
 * Captures a PlayerState to get the player property values at this point in time.
 * @param player the player to capture
 */
internal fun capturePlayerState(player: ContentPlayer): PlayerState = player.run {
    // Inside run, the bare names resolve to the player's properties, and this return exits
    // capturePlayerState itself.
    return PlayerState(
        currentTime = currentTime,
        duration = duration,
        isEnded = isEnded,
        error = error,
        isMuted = isMuted,
        isPaused = isPaused,
        playbackRate = playbackRate,
        readyState = readyState,
        isSeeking = isSeeking,
        videoWidth = videoWidth,
        videoHeight = videoHeight,
        volume = volume
    )
}
