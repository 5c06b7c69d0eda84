/*
 * Converts ID3 frames into cues whose end times come from their neighbours. Each new cue starts
 * open-ended at positive infinity. insertCue closes it at the next cue's start and closes the
 * earlier cues sharing one start time at its own start. Frames that toTheo cannot convert are
 * dropped.
 */
package com.valsafen.android.internal.adapter

import androidx.media3.common.Tracks
import androidx.media3.extractor.metadata.id3.Id3Frame
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.cue.BaseCue
import com.valsafen.android.internal.cue.ID3CueImpl
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.id3.toTheo
import com.valsafen.android.internal.uid.UidGenerator
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalTime::class)
internal class Id3MetadataTrack(
    player: Media3ContentPlayer,
    trackGroup: Tracks.Group
) : MetadataTrackAdapter<Id3Frame>(player, trackGroup, TextTrackType.ID3) {

    override fun onMetadata(entry: Id3Frame, timestamp: Duration) {
        val startTime = timestamp.toDouble(DurationUnit.SECONDS)
        val endTime = Double.POSITIVE_INFINITY

        val frame = entry.toTheo() ?: return
        val cue = ID3CueImpl(
            "",
            UidGenerator.nextCueUid(),
            startTime,
            endTime,
            frame
        )

        // Must run before addCue, because insertCue reads the existing cues and returns early if
        // the cue is already among them.
        insertCue(cue)

        track.addCue(cue)

        if (track.readyState < TextTrackReadyState.LOADED) {
            track.readyState = TextTrackReadyState.LOADED
        }
    }

    fun insertCue(cue: BaseCue) {
        var cues = track.cues
        var list = cues.asList()

        if (list.isEmpty()) {
            return // This is the first cue
        }

        // This branch handles a cue later than all others. For example, with cues at 0, 5 and 5
        // and a new cue at 8, both 5 s cues get an end of 8.
        if ((cues.last() as TextTrackCue).startTime < cue.startTime) {
            setEndTimes(list, list.lastIndex, cue.startTime)
            return
        }

        val first = list.first();
        if (first.startTime > cue.startTime) {
            // The first cue in the track starts later
            cue.endTime = first.startTime
            return
        }

        var insertIndex = cues.findCueIndex(cue)
        if (insertIndex >= 0) {
            // Cue already in track
            return
        }

        // The negative result is decoded as in a binary search. For example, -3 means inserting at
        // 2, between list[1] and list[2].
        insertIndex = -(insertIndex + 1);
        val prev = list.getOrNull(insertIndex-1)
        val next = list.getOrNull(insertIndex)
        if (next != null) {
            cue.endTime = next.startTime;
        }
        if (prev != null && prev.startTime < cue.startTime) {
            setEndTimes(list, insertIndex - 1, cue.startTime);
        }
    }

    /**
     * Walks back from index, setting endTime on each cue whose start equals list[index]'s start,
     * and stops at a differing start or after index 0.
     */
    fun setEndTimes(list: List<BaseCue>, index: Int, endTime: Double) {
        val startTime = list[index].startTime;
        var i = index;
        while (i > -1) {
            val cue = list[i];
            if (cue.startTime != startTime) {
                break;
            }
            cue.endTime = endTime;
            --i;
        }
    }
}
