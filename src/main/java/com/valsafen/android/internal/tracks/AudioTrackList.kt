/*
 * Specialises the generic track list for audio. It supplies the audio change type that
 * TrackListImpl watches on each added track when listenToTracks is set, and it builds the add,
 * remove and list-change events that addTrack, removeTrack and trackListChange dispatch. Each
 * event gets a new Date when it is built, so its timestamp is the moment of dispatch.
 */
package com.valsafen.android.internal.tracks

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.mediatrack.audio.AudioTrackEventTypes
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.audiotracklist.AddTrackEventImpl
import com.valsafen.android.internal.audiotracklist.RemoveTrackEventImpl
import com.valsafen.android.internal.audiotracklist.TrackListChangeEventImpl
import java.util.Date

/**
 * The audio tracks of a player.
 */
open class AudioTrackList(listenToTracks: Boolean = true) :
    TrackListImpl<MediaTrack<AudioQuality>>(listenToTracks), MediaTrackList<AudioQuality> {

    /**
     * TrackListImpl compares the type of every event from an added BaseTrack with this type; only
     * a match becomes the list's TRACKLISTCHANGE event.
     */
    override val trackChangeType: EventType<*> = AudioTrackEventTypes.CHANGE

    /**
     * addTrack calls this after storing the track, so listeners already find it in the list.
     */
    override fun addTrackEvent(track: MediaTrack<AudioQuality>): TrackListEvent<*, *> =
        AddTrackEventImpl(AudioTrackListEventTypes.ADDTRACK, Date(), track)

    /**
     * removeTrack calls this only for a track that was present, after it is gone and its change
     * listener is detached.
     */
    override fun removeTrackEvent(track: MediaTrack<AudioQuality>): TrackListEvent<*, *> =
        RemoveTrackEventImpl(AudioTrackListEventTypes.REMOVETRACK, Date(), track)

    override fun trackListChangeEvent(track: MediaTrack<AudioQuality>): TrackListEvent<*, *> =
        TrackListChangeEventImpl(AudioTrackListEventTypes.TRACKLISTCHANGE, Date(), track)
}
