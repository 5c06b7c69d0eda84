/*
 * Base cue class that holds a cue's times, its JSON content and a weakly held owning track, and
 * dispatches enter, exit and update events synchronously through the inherited dispatcher.
 * Assigning startTime or endTime goes through update, which calls setTimes only when a time
 * differs. When the cue is attached to a track, setTimes writes the new times inside the track's
 * mutateCueTime call. Equality and hashing use the id, the constructor times and the deep content,
 * so later time changes leave both unchanged.
 */
package com.valsafen.android.internal.cue

import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.cueevent.CueEnterEvent
import com.valsafen.android.internal.cueevent.CueExitEvent
import com.valsafen.android.internal.cueevent.CueUpdateEvent
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.flow.deepEquals
import com.valsafen.android.internal.flow.deepHashCode
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.uid.UidGenerator
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Base text track cue.
 */
open class BaseCue(
    override val id: String,
    override val uid: Long = UidGenerator.nextCueUid(),
    startTime: Double,
    endTime: Double,
    override val content: JSONObject?
) : EventDispatcherImpl<TextTrackCueEvent<*>>(),
    TextTrackCue {

    // ======================================================================================
    // properties
    // ======================================================================================
    private var _track: WeakReference<TextTrackImpl>? = null
    /**
     * Reads null when no track is set and also after a weakly held track has been collected; in
     * both cases setTimes writes the times directly.
     */
    override val track: TextTrackImpl?
        get() = _track?.get()

    private var startTimeValue: Double = startTime
    override var startTime: Double
        get() = startTimeValue
        set(value) {
            // Skipping equal values means assigning the same value dispatches no event. For
            // example, with start 1.0 and end 2.0, setting 1.5 calls update(1.5, 2.0), which
            // stores both times through setTimes and fires one UPDATE event, while setting 1.0
            // does nothing.
            if (startTimeValue == value) return
            update(startTime = value)
        }

    private var endTimeValue: Double = endTime
    override var endTime: Double
        get() = endTimeValue
        set(value) {
            if (endTimeValue == value) return
            update(endTime = value)
        }

    /**
     * Set only by enter and exit; each of those calls dispatches its event even if the flag
     * already had that value.
     */
    var isActive = false
        private set

    // ======================================================================================
    // methods
    // ======================================================================================
    fun enter() {
        isActive = true
        dispatchEventSync(CueEnterEvent(TextTrackCueEventTypes.ENTER, Date(), this))
    }

    fun exit() {
        isActive = false
        dispatchEventSync(CueExitEvent(TextTrackCueEventTypes.EXIT, Date(), this))
    }

    /**
     * The defaults take the current times, so update() with no arguments stores nothing but still
     * fires an UPDATE event.
     */
    fun update(startTime: Double = this.startTime, endTime: Double = this.endTime) {
        if (startTime != this.startTime || endTime != this.endTime) {
            setTimes(startTime, endTime)
        }
        dispatchEventSync(CueUpdateEvent(TextTrackCueEventTypes.UPDATE, Date(), this))
    }

    internal fun setTrack(impl: TextTrackImpl?) {
        _track = when {
            impl != null -> WeakReference(impl)
            else -> null
        }
    }

    // ======================================================================================
    // overrides
    // ======================================================================================

    // hash code of the content, computed once on first use
    private val contentHashCodeLazy = lazy(LazyThreadSafetyMode.NONE) {
        // Computed once with no locking. A later change inside the content object does not reach
        // the cached value, and null content hashes to 0.
        content?.deepHashCode() ?: 0
    }
    internal fun contentHashCode(): Int = contentHashCodeLazy.value

    /**
     * Compares the constructor times, not the current ones, so a cue stays equal to its former
     * self after its times move.
     */
    open fun isEquivalentTo(other: BaseCue): Boolean {
        return this.id == other.id
                && (this.initialStartTime == other.initialStartTime && this.initialEndTime == other.initialEndTime)
                && this.content?.deepEquals(other.content) == true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseCue) return false

        return this.isEquivalentTo(other)
    }

    /**
     * Combines the same four fields that isEquivalentTo compares, using the usual 31-multiplier
     * form.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + initialStartTime.hashCode()
        result = 31 * result + initialEndTime.hashCode()
        result = 31 * result + contentHashCode()
        return result
    }

    // ======================================================================================
    // private
    // ======================================================================================

    private val initialStartTime = startTime
    /**
     * Both values are taken from the constructor arguments and never reassigned, unlike
     * startTimeValue and endTimeValue.
     */
    private val initialEndTime = endTime

    internal open fun setTimes(startTime: Double, endTime: Double) {
        // when attached to a track, the time change goes through the track
        val track = this.track
        if (track == null) {
            startTimeValue = startTime
            endTimeValue = endTime
        } else {
            track.mutateCueTime(this) {
                startTimeValue = startTime
                endTimeValue = endTime
            }
        }
    }
}
