/*
 * Turns each event message delivered for this metadata track into a cue on the text track, with
 * the message fields carried as a JSON payload. It then marks the track loaded once a cue has been
 * added.
 */
package com.valsafen.android.internal.adapter

import androidx.media3.common.Tracks
import androidx.media3.extractor.metadata.emsg.EventMessage
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.cue.BaseCue
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.uid.UidGenerator
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration
import org.json.JSONArray
import org.json.JSONObject

@OptIn(ExperimentalTime::class)
internal class EmsgMetadataTrack(
    player: Media3ContentPlayer,
    trackGroup: Tracks.Group,
) : MetadataTrackAdapter<EventMessage>(player, trackGroup, TextTrackType.EMSG) {
    override fun onMetadata(entry: EventMessage, timestamp: Duration) {
        val startTime = timestamp
        // End is start plus the message duration. For example, a timestamp of 10 s with durationMs
        // 2500 gives an end of 12.5 s. Both times go to the cue and the payload in seconds.
        val endTime = startTime + entry.durationMs.toDuration(DurationUnit.MILLISECONDS)

        track.addCue(
            BaseCue(
                "",
                UidGenerator.nextCueUid(),
                startTime.toDouble(DurationUnit.SECONDS),
                endTime.toDouble(DurationUnit.SECONDS),
                JSONObject(
                    mapOf(
                        "id" to "",
                        "startTime" to startTime.toDouble(DurationUnit.SECONDS),
                        "endTime" to endTime.toDouble(DurationUnit.SECONDS),
                        "schemeIDURI" to entry.schemeIdUri,
                        "value" to entry.value,
                        "emsgID" to entry.id,
                        "content" to JSONArray(entry.messageData)
                    )
                )
            )
        )

        // The ready state only ever moves up to LOADED, and a state already past it is kept.
        if (track.readyState < TextTrackReadyState.LOADED) {
            track.readyState = TextTrackReadyState.LOADED
        }
    }
}
