/*
 * Models the moments a cue starts and stops as sortable events that each carry their own dispatch.
 * comparator orders events by time, then by track uid, then puts enter before exit. A list sorted
 * with it can therefore be dispatched in sequence.
 */
package com.valsafen.android.internal.subtitle2

import com.valsafen.android.internal.cue.BaseCue
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

sealed class TimedCueEvent(val cue: BaseCue, val time: Duration) {
    class CueEnter(cue: BaseCue): TimedCueEvent(cue, cue.startTime.toDuration(DurationUnit.SECONDS)) {
        /**
         * The cue updates its own state before its track, if any, is notified.
         */
        override fun dispatch() {
            cue.enter()
            cue.track?.enterCue(cue)
        }
    }

    /**
     * Exit time is clamped to the start time. A cue with start 5 s and end 3 s exits at 5 s, so
     * its exit never sorts before its own enter.
     */
    class CueExit(cue: BaseCue): TimedCueEvent(cue, cue.endTime.coerceAtLeast(cue.startTime).toDuration(DurationUnit.SECONDS)) {
        override fun dispatch() {
            cue.exit()
            cue.track?.exitCue(cue)
        }
    }

    abstract fun dispatch()

    companion object {
        private val timeComparator = Comparator<TimedCueEvent> { a, b ->
            a.time.compareTo(b.time)
        }

        private val trackComparator = Comparator<TimedCueEvent> { a, b ->
            when (val timeComparison = timeComparator.compare(a, b)) {
                // Cues without a track rank as track uid 0.
                0 -> compareValues(a.cue.track?.uid ?: 0, b.cue.track?.uid ?: 0)
                else -> timeComparison
            }
        }

        private fun typeRank(cue: TimedCueEvent): Int {
            return when (cue) {
                is CueEnter -> 0
                is CueExit -> 1
            }
        }

        val comparator: Comparator<TimedCueEvent> = Comparator { a, b ->
            when (val trackComparison = trackComparator.compare(a, b)) {
                // At equal time and track, an enter sorts ahead of an exit. A cue that starts as
                // another ends on the same track is therefore entered first.
                0 -> compareValues(typeRank(a), typeRank(b))
                else -> trackComparison
            }
        }
    }
}
