/*
 * Keeps a text track's cues in an ordered CueList, plus a second list of the cues active at the
 * current time, and announces changes through events handed to dispatchEventSync. Adding, removing
 * and retiming cues all go through insertCue and detachCue, which keep activeStartIndex at the
 * first cue the next scan must look at. updateActiveCues is the per-time-step pass: it drops cues
 * that are no longer active, scans forward to add newly active ones, and returns when the active
 * set can next change. The mode is read and written through the Adapter.
 */
package com.valsafen.android.internal.player.track.texttrack

import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.cue.BaseCue
import com.valsafen.android.internal.cue.isActiveAt
import com.valsafen.android.internal.flow.containsExact
import com.valsafen.android.internal.texttrack3.TextTrackAddCueEvent
import com.valsafen.android.internal.texttrack3.TextTrackChangeEvent
import com.valsafen.android.internal.texttrack3.TextTrackCueChangeEvent
import com.valsafen.android.internal.texttrack3.TextTrackEnterCueEvent
import com.valsafen.android.internal.texttrack3.TextTrackExitCueEvent
import com.valsafen.android.internal.texttrack3.TextTrackRemoveCueEvent
import com.valsafen.android.internal.texttrack3.TextTrackUpdateCueEvent
import com.valsafen.android.internal.track.BaseTrack
import com.valsafen.android.internal.uid.UidGenerator
import com.valsafen.android.internal.textcue.CueComparators
import com.valsafen.android.internal.textcue.CueList
import java.util.Date
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

open class TextTrackImpl(
    id: String? = null,
    uid: Int = UidGenerator.nextTrackUid(),
    label: String? = null,
    kind: String? = null,
    language: String? = null,
    override val inBandMetadataTrackDispatchType: String? = null,
    override var readyState: TextTrackReadyState = TextTrackReadyState.NONE,
    override val type: TextTrackType = TextTrackType.NONE,
    override val source: String? = null,
    override val isForced: Boolean = false,
    private val adapter: Adapter,
) : BaseTrack(id, uid, label, kind, language), TextTrack {

    interface Adapter {
        var mode: TextTrackMode
    }

    override val cues = CueList()
    override val activeCues = CueList()

    /**
     * The index in cues where updateActiveCues resumes its scan; cues before it have already
     * passed the start-time check.
     */
    private var activeStartIndex = 0

    override var mode: TextTrackMode
        get() = adapter.mode
        set(value) {
            adapter.mode = value
        }

    fun insertCue(cue: BaseCue): Boolean {
        val position = cues.add(cue)
        if (position < 0) return false
        // A cue inserted before the scan point moves it back, so the next scan reaches the new cue
        // instead of skipping it.
        if (position < activeStartIndex) activeStartIndex = position
        return true
    }

    fun findCueByUid(uid: Long): BaseCue? {
        return cues.asList().firstOrNull { it.uid == uid }
    }

    /**
     * The cue is attached before insertion, and ADDCUE is sent only when the list accepts it.
     */
    fun addCue(cue: BaseCue) {
        cue.setTrack(this)
        if (insertCue(cue)) {
            dispatchEventSync(TextTrackAddCueEvent(TextTrackEventTypes.ADDCUE, Date(), this, cue))
        }
    }

    // add multiple cues at once, dispatching the events after all cues are inserted
    fun addCues(cues: List<BaseCue>) {
        // All events share one Date and are sent only after every cue is inserted, so listeners
        // see the whole batch already in place.
        this.cues.beforeBulkAdd(cues.size)
        val events = ArrayList<TextTrackAddCueEvent>(cues.size)
        val date = Date()
        cues.forEach {
            it.setTrack(this)
            if (insertCue(it)) {
                events += TextTrackAddCueEvent(TextTrackEventTypes.ADDCUE, date, this, it)
            }
        }
        events.forEach {
            dispatchEventSync(it)
        }
    }

    fun detachCue(cue: BaseCue): Boolean {
        val position = cues.remove(cue)
        if (position < 0) return false
        // Removing a cue before the scan point shifts every later index down by one, so the index
        // is decremented to keep pointing at the same cue.
        if (position < activeStartIndex) activeStartIndex--
        return true
    }

    fun change() {
        if (mode == TextTrackMode.DISABLED) {
            // When the track is disabled the scan point returns to 0, so the next updateActiveCues
            // starts from the first cue.
            activeStartIndex = 0
        }
        dispatchEventSync(TextTrackChangeEvent(TextTrackEventTypes.CHANGE, Date(), this))
    }

    fun cueChange() {
        dispatchEventSync(TextTrackCueChangeEvent(TextTrackEventTypes.CUECHANGE, Date(), this))
    }

    fun enterCue(cue: BaseCue) {
        activeCues.add(cue)
        dispatchEventSync(TextTrackEnterCueEvent(TextTrackEventTypes.ENTERCUE, Date(), this, cue))
    }

    fun exitCue(cue: BaseCue) {
        activeCues.remove(cue)
        dispatchEventSync(TextTrackExitCueEvent(TextTrackEventTypes.EXITCUE, Date(), this, cue))
    }

    /**
     * The cue must belong to this track (require) and be present in cues (check). It is taken out
     * of both lists, block changes its times, and it is reinserted at its new position. No enter
     * or exit events are sent here.
     */
    internal inline fun mutateCueTime(cue: BaseCue, block: () -> Unit) {
        require(cue.track == this)
        val active = activeCues.remove(cue) >= 0
        check(detachCue(cue))

        block()

        // If the retimed cue is rejected, it is detached and reported as removed; otherwise it
        // rejoins activeCues only if it was active before, whatever its new times are.
        if (!insertCue(cue)) {
            cue.setTrack(null)
            dispatchEventSync(TextTrackRemoveCueEvent(TextTrackEventTypes.REMOVECUE, Date(), this, cue))
        } else if (active) {
            activeCues.add(cue)
        }
    }

    fun removeAllCues() {
        // The cues are copied before clear, so the REMOVECUE events can still name each cue. The
        // events are sent only after both lists and the scan point are reset, so listeners see an
        // empty track.
        val removedCues = cues.asList().toList()
        removedCues.forEach { it.setTrack(null) }
        cues.clear()
        activeCues.clear()
        activeStartIndex = 0
        removedCues.forEach {
            dispatchEventSync(TextTrackRemoveCueEvent(TextTrackEventTypes.REMOVECUE, Date(), this, it))
        }
    }

    fun removeCue(cue: BaseCue) {
        // The cue is detached from its track even when it is not in this list, but the event is
        // sent only when the list removal succeeds.
        cue.setTrack(null)
        if (detachCue(cue)) {
            activeCues.remove(cue)
            dispatchEventSync(TextTrackRemoveCueEvent(TextTrackEventTypes.REMOVECUE, Date(), this, cue))
        }
    }

    /**
     * Cues ending at or before time are collected, and the loop stops at the first cue starting at
     * or after time. Removal happens in a second pass, so cues is not changed while it is being
     * iterated.
     */
    fun removeCuesBefore(time: Double): List<BaseCue> {
        val removed: MutableList<BaseCue> = ArrayList()
        for (cue in cues.asList()) {
            if (cue.endTime <= time) {
                removed.add(cue)
            } else if (time <= cue.startTime) {
                break
            }
        }
        removed.forEach(::removeCue)
        return removed
    }

    /**
     * First, activeCues is filtered; each surviving cue bounds the result by its end time. Then
     * cues is scanned from activeStartIndex, or from 0 when changed is true, until a cue starts
     * after timeSeconds. That cue's start time also bounds the result. Example: cues start at 0, 2
     * and 10 s and end at 5, 8 and 12 s, time is 3 s and changed is true. The first two pass the
     * start check, and if both are active they give min(5, 8). The third stops the loop with bound
     * 10, so the result is 5 s and the scan point becomes 2. If nothing bounds it, the result
     * stays INFINITE.
     */
    internal fun updateActiveCues(timeSeconds: Duration, changed: Boolean): Duration {
        var nextChangeTime = Duration.INFINITE

        // remove cues that are no longer active from the active list
        val activeList = activeCues.textTrackCueList
        var dirty = false
        val currentTimeSecs = timeSeconds.toDouble(DurationUnit.SECONDS)
        activeList.retainAll { cue ->
            if (cue.isActiveAt(currentTimeSecs)) {
                nextChangeTime = nextChangeTime.coerceAtMost(cue.endTime.toDuration(DurationUnit.SECONDS))
                true
            } else {
                dirty = true
                false
            }
        }

        // add new cues to active list
        val cueList = cues.asList()
        var i = if (changed) 0 else activeStartIndex
        while (i < cueList.size) {
            val cue = cueList[i]

            if (cue.startTime.toDuration(DurationUnit.SECONDS) > timeSeconds) {
                nextChangeTime = nextChangeTime.coerceAtMost(cue.startTime.toDuration(DurationUnit.SECONDS))
                break
            }

            if (cue.isActiveAt(currentTimeSecs)) {
                // containsExact stops a cue that is already active from being added twice when the
                // scan restarts from 0.
                if (!activeList.containsExact(cue)) {
                    dirty = true
                    activeList.add(cue)
                }
                nextChangeTime = nextChangeTime.coerceAtMost(cue.endTime.toDuration(DurationUnit.SECONDS))
            }
            i++
        }

        // The next call resumes at the first cue that had not started yet, or at the end of the
        // list.
        activeStartIndex = i

        if (dirty) {
            // Sorting happens only when cues were removed or appended, since appended cues can
            // break the order by start and end time.
            activeCues.textTrackCueList.sortWith(CueComparators.compareCueByStartAndEndTime)
        }
        return nextChangeTime
    }

    /**
     * Only dispatches UPDATECUE; the cue's position in cues is not changed here.
     */
    fun updateCue(cue: BaseCue) {
        dispatchEventSync(TextTrackUpdateCueEvent(TextTrackEventTypes.UPDATECUE, Date(), this, cue))
    }


}
