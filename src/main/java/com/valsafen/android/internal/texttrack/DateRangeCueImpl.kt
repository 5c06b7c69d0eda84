/*
 * Wraps a bridge date-range cue as the internal DateRangeCueImpl of the same simple name, which is
 * why the superclass is written fully qualified. Values are converted once at construction. The
 * time setters push changes back to the bridge, and bridge enter, exit and update events flow into
 * the base class.
 */
package com.valsafen.android.internal.texttrack

import com.valsafen.android.core.player.track.texttrack.DateRangeCueBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import java.util.Date

internal class DateRangeCueImpl(
    private val textTrackCueBridge: DateRangeCueBridge,
) : com.valsafen.android.internal.cue.DateRangeCueImpl(
    id = textTrackCueBridge.id,
    uid = textTrackCueBridge.uid,
    startTime = textTrackCueBridge.startTime,
    endTime = textTrackCueBridge.endTime,
    attributeClass = textTrackCueBridge.attributeClass,
    startDate = checkNotNull(textTrackCueBridge.startDate.toDate()),
    endDate = textTrackCueBridge.endDate.toDate(),
    duration = textTrackCueBridge.duration,
    plannedDuration = textTrackCueBridge.plannedDuration,
    isEndOnNext = textTrackCueBridge.isEndOnNext,
    scte35Cmd = textTrackCueBridge.scte35Cmd.decodeBase64(),
    scte35Out = textTrackCueBridge.scte35Out.decodeBase64(),
    scte35In = textTrackCueBridge.scte35In.decodeBase64(),
    customAttributes = textTrackCueBridge.parseCustomAttributes(),
), TextTrackCueBridge.EventsListener {

    init {
        textTrackCueBridge.setEventsListener(this)
    }

    /**
     * The local value is set first, then the bridge copy, so both hold the same start time;
     * endTime below works the same way.
     */
    override var startTime: Double
        get() = super.startTime
        set(value) {
            super.startTime = value
            textTrackCueBridge.startTime = value
        }

    override var endTime: Double
        get() = super.endTime
        set(value) {
            super.endTime = value
            textTrackCueBridge.endTime = value
        }

    override fun onEnterEvent(bridge: TextTrackCueBridge) {
        enter()
    }

    override fun onExitEvent(bridge: TextTrackCueBridge) {
        exit()
    }

    /**
     * Reads from the stored bridge, not the parameter. Only times, dates and durations are
     * refreshed, while class, SCTE-35 data and custom attributes keep their construction values. A
     * missing start date throws here as well.
     */
    override fun onUpdateEvent(bridge: TextTrackCueBridge) {
        val startTime: Double = textTrackCueBridge.startTime
        val endTime: Double = textTrackCueBridge.endTime
        val duration: Double? = textTrackCueBridge.duration
        val plannedDuration: Double? = textTrackCueBridge.plannedDuration
        val startDate: Date = checkNotNull(textTrackCueBridge.startDate.toDate())
        val endDate: Date? = textTrackCueBridge.endDate.toDate()
        update(
            startTime,
            endTime,
            startDate,
            endDate,
            duration,
            plannedDuration
        )
    }
}
