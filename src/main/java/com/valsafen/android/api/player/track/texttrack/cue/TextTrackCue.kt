package com.valsafen.android.api.player.track.texttrack.cue

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent
import com.valsafen.android.api.player.track.texttrack.TextTrack
import org.json.JSONObject

/**
 * A cue of a text track: its content and the time span in which it is active.
 */
interface TextTrackCue : EventDispatcher<TextTrackCueEvent<*>> {
    val id: String
    val uid: Long
    val content: JSONObject?
    val track: TextTrack?
    var startTime: Double
    var endTime: Double
}
