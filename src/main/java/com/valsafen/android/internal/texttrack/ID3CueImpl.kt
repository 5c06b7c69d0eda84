/*
 * An ID3 cue whose frame is deserialised from the nested "content" object of the cue's parsed JSON
 * content.
 */
package com.valsafen.android.internal.texttrack

import com.valsafen.android.api.player.track.texttrack.id3.ID3Cue
import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

internal class ID3CueImpl(
    textTrackCueBridge: TextTrackCueBridge,
) : TextTrackCueImpl(
    textTrackCueBridge
), ID3Cue {

    /**
     * Decoded on first access and cached; throws if the parsed content is null or lacks a
     * "content" object.
     */
    val lazyFrame: ID3Frame by lazy {
        val json: String = content!!.getJSONObject("content").toString()
        ValsaFenSerializer.fromJson(json, ID3Frame::class.java)
    }

    override val frame: ID3Frame
        get() = lazyFrame
}
