package com.valsafen.android.internal.webvtt

import android.text.Layout
import com.valsafen.android.internal.subtitles.CueContent

/**
 * A WebVTT cue with its own id and its start and end in microseconds.
 */
class WebVttCue(
    private val cueId: Int,
    val startTime: Long,
    val endTime: Long,
    text: CharSequence?,
    textAlignment: Layout.Alignment?,
    line: Float,
    lineType: Int,
    lineAnchor: Int,
    position: Float,
    positionAnchor: Int,
    size: Float
) : CueContent(text, textAlignment, line, lineType, lineAnchor, position, positionAnchor, size, false, 0) {
    override fun getId(): Any = cueId
}
