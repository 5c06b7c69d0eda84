package com.valsafen.android.internal.datasource2

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.source.MediaSource

internal class Media3ContentPlayer {
    internal class Media3TagWatcher {
        internal class AddListenerAction(
            private val player: Media3ContentPlayer,
            private val tagListener: Media3TagWatcher
        ) {
            /**
             * Both actions use the same tagListener.listener, so one watcher's add and remove act
             * on a single listener instance.
             */
            fun execute() {
                player.exoplayer.B(tagListener.listener)
            }
        }

        internal class RemoveListenerAction(
            private val player: Media3ContentPlayer,
            private val tagListener: Media3TagWatcher
        ) {
            fun execute() {
                player.exoplayer.p(tagListener.listener)
            }
        }
    }

    private class PeriodNotInTimelineFilter(
        private val timeline: Timeline
    ) : Function1<Map.Entry<MediaSource.MediaPeriodId, Format>, Boolean> {
        /**
         * True when the entry's period id is absent from the timeline, that is, when
         * getIndexOfPeriod returns C.INDEX_UNSET.
         */
        override fun invoke(formatEntry: Map.Entry<MediaSource.MediaPeriodId, Format>): Boolean {
            val mediaPeriodId = formatEntry.key
            return timeline.getIndexOfPeriod(mediaPeriodId) == C.INDEX_UNSET
        }
    }

    private class PeriodNotInTimelineFilterCopy(
        private val timeline: Timeline
    ) : Function1<Map.Entry<MediaSource.MediaPeriodId, Format>, Boolean> {
        /**
         * Applies the same check as PeriodNotInTimelineFilter.
         */
        override fun invoke(formatEntry: Map.Entry<MediaSource.MediaPeriodId, Format>): Boolean {
            val mediaPeriodId = formatEntry.key
            return timeline.getIndexOfPeriod(mediaPeriodId) == C.INDEX_UNSET
        }
    }
}
