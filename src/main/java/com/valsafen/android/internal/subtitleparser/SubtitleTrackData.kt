package com.valsafen.android.internal.subtitleparser

import com.valsafen.android.internal.subtitles.CueContent

/**
 * Parsed cues of a subtitle file, each with its start and end in microseconds. Event times are
 * the instants at which the set of active cues changes.
 */
class SubtitleTrackData(private val cues: List<TimedCue>) {
    class TimedCue(val startTimeUs: Long, val endTimeUs: Long, val cue: CueContent)

    private val eventTimes: LongArray = cues.flatMap { listOf(it.startTimeUs, it.endTimeUs) }.distinct().sorted().toLongArray()

    val eventTimeCount: Int
        get() = eventTimes.size

    fun getEventTime(index: Int): Long = eventTimes[index]

    /**
     * The cues active at the given time: started at or before it and not yet ended.
     */
    fun getCues(timeUs: Long): List<CueContent> =
        cues.filter { it.startTimeUs <= timeUs && timeUs < it.endTimeUs }.map { it.cue }
}
