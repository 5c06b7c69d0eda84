/*
 * Specialises the generic track list for video tracks. The change type below decides which event
 * of a listened-to track becomes the list's change event. The three builders give addTrack,
 * removeTrack and trackListChange their video event classes and types. Each event is stamped with
 * a new Date as it is built, which is when it is dispatched.
 */
package com.valsafen.android.internal.tracks

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.videotrack.VideoAddTrackEvent
import com.valsafen.android.internal.videotrack.VideoRemoveTrackEvent
import com.valsafen.android.internal.videotrack.VideoTrackListChangeEvent
import java.util.Date

/**
 * The video tracks of a player.
 */
open class VideoTrackList(listenToTracks: Boolean = true) :
    TrackListImpl<MediaTrack<VideoQuality>>(listenToTracks), MediaTrackList<VideoQuality> {

    /**
     * Any other event type sent by a video track is ignored by the list's track listener.
     */
    override val trackChangeType: EventType<*> = VideoTrackEventTypes.CHANGE

    /**
     * This is dispatched after the track is in the list; a track already present never reaches
     * here.
     */
    override fun addTrackEvent(track: MediaTrack<VideoQuality>): TrackListEvent<*, *> =
        VideoAddTrackEvent(VideoTrackListEventTypes.ADDTRACK, Date(), track)

    override fun removeTrackEvent(track: MediaTrack<VideoQuality>): TrackListEvent<*, *> =
        VideoRemoveTrackEvent(VideoTrackListEventTypes.REMOVETRACK, Date(), track)

    /**
     * This is reached for a non-null track, directly or through the track's own change event.
     */
    override fun trackListChangeEvent(track: MediaTrack<VideoQuality>): TrackListEvent<*, *> =
        VideoTrackListChangeEvent(VideoTrackListEventTypes.TRACKLISTCHANGE, Date(), track)
}
