package com.valsafen.android.internal.cue

import com.valsafen.android.api.player.track.texttrack.id3.ID3Cue
import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame
import com.valsafen.android.internal.uid.UidGenerator
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import org.json.JSONObject

/**
 * Implementation of [ID3Cue].
 */
internal class ID3CueImpl constructor(
    id: String,
    uid: Long = UidGenerator.nextCueUid(),
    startTime: Double,
    endTime: Double,
    override val frame: ID3Frame
) : BaseCue(
    id, uid, startTime, endTime, JSONObject(
        mapOf(
            "id" to id,
            "startTime" to startTime,
            "endTime" to endTime,
            "content" to JSONObject(ValsaFenSerializer.toJson(frame))
        )
    )
), ID3Cue
