/*
 * Schedules ad sources at content-time cue points and hands each one to the callback once playback
 * reaches it. Cue points live in a sorted map from seconds to lists of sources. While the map has
 * entries, time-update and ended listeners, plus any pending duration-change listener, are
 * attached to the player, and they are removed when the map empties. Each time update fires the
 * latest cue point between the previous update time and the new one. Percentage offsets get their
 * time only after a duration change.
 */
package com.valsafen.android.internal.ads.ima

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.DurationChangeEvent
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.internal.player.ContentPlayer
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

internal class AdScheduler(
    player: ContentPlayer,
    private val callback: AdSourceListener
) {

    /**
     * Tracks whether the listeners are attached to the current player, so they are never added or
     * removed twice.
     */
    private var listening = false
    private var durationListener: EventListener<DurationChangeEvent>? = null
    var currentTime = 0.0
    var player: ContentPlayer = player
        set(value) {
            // detachListeners must run before the field changes, because it removes the listeners
            // from whatever player the property holds at that moment. It also clears listening, so
            // the check below is true exactly when the listeners were attached before the swap and
            // must move to the new player.
            val wasListening = listening
            if (wasListening) {
                detachListeners()
            }
            field = value
            if (wasListening && !listening) {
                value.addEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
                value.addEventListener(PlayerEventTypes.ENDED, endedListener)
                val listener = durationListener
                if (listener != null) {
                    value.addEventListener(PlayerEventTypes.DURATIONCHANGE, listener)
                }
                listening = true
            }
        }

    private val timeUpdateListener = EventListener { timeUpdate: TimeUpdateEvent ->
        val player = player
        // Updates while paused are ignored and do not move currentTime, so the next window still
        // starts at the last unpaused time.
        if (player.isPaused) return@EventListener
        val currentTime = timeUpdate.currentTime
        fireDueAds(currentTime)
        // Stored after firing, so the next window starts at this update's time.
        this@AdScheduler.currentTime = currentTime
    }
    private val endedListener = EventListener<EndedEvent> {
        // Infinity as the upper bound takes in cue points stored at infinity by "end" or "100%"
        // offsets.
        fireDueAds(Double.POSITIVE_INFINITY)
    }
    private val cuePoints: TreeMap<Double, CopyOnWriteArrayList<String>> = TreeMap<Double, CopyOnWriteArrayList<String>>()

    fun scheduleAdSource(time: Double, adSource: String, timeOffset: String?) {
        // The first cue point starts the window at the player's present time and attaches the
        // listeners if they are not already attached.
        if (cuePoints.isEmpty()) {
            currentTime = player.currentTime
            if (!listening) {
                player.addEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
                player.addEventListener(PlayerEventTypes.ENDED, endedListener)
                val listener = durationListener
                if (listener != null) {
                    player.addEventListener(PlayerEventTypes.DURATIONCHANGE, listener)
                }
                listening = true
            }
        }
        // A NaN time marks an offset that cannot be placed until the duration is known.
        if (java.lang.Double.isNaN(time)) {
            // time offset is given in percentage, so it is worked out again once the duration is parsed
            val listener: EventListener<DurationChangeEvent> = object : EventListener<DurationChangeEvent> {
                override fun handleEvent(event: DurationChangeEvent) {
                    player.removeEventListener(PlayerEventTypes.DURATIONCHANGE, this)
                    durationListener = null
                    insertAdSource(parseTimeOffset(timeOffset), adSource)
                }
            }
            player.addEventListener(PlayerEventTypes.DURATIONCHANGE, listener)
            durationListener = listener
        } else insertAdSource(time, adSource)
    }

    private fun insertAdSource(time: Double, adSource: String) {
        // Sources scheduled at the same time share one list and fire together in insertion order.
        if (!cuePoints.containsKey(time)) {
            cuePoints[time] = CopyOnWriteArrayList<String>()
        }
        cuePoints[time]!!.add(adSource)
    }

    /**
     * @return true if a cuepoint was generated and raised.
     */
    fun fireDueAds(currentTime: Double): Boolean {
        // A backward move, such as a seek back, fires nothing. The caller then lowers currentTime
        // to the new position.
        val timeLowerBound = currentTime < this.currentTime
        if (timeLowerBound) {
            return false
        }
        // Both bounds are inclusive. With this.currentTime 10 and an update at 12.5, a cue point
        // at 12 is removed and fired.
        val lastCuePoint = cuePoints.subMap(this.currentTime, true, currentTime, true).lastEntry()
        if (lastCuePoint == null) {
            return false
        }
        cuePoints.remove(lastCuePoint.key)
        // Listeners are detached before the callbacks run, so no further updates arrive once
        // nothing is scheduled.
        if (cuePoints.isEmpty()) {
            detachListeners()
        }
        for (adTagUrl in lastCuePoint.value) {
            callback.onAdSourceDue(adTagUrl)
        }
        return true
    }

    fun parseTimeOffset(timeOffset: String?): Double {
        // A null or empty offset means the start, 0 seconds.
        if (timeOffset == null || timeOffset.length == 0) {
            return 0.toDouble()
        }
        when (timeOffset) {
            "start", "0", "00:00:00", "0:0:0", "00:00:00.000", "0%" -> return 0.0
            "end", "100%" -> return Double.POSITIVE_INFINITY
        }
        // Matches one or two digits, or 100, followed by a percent sign. For example, "25%" with a
        // 200-second duration gives 0.25 × 200 = 50.
        if (timeOffsetPattern.matcher(timeOffset).matches()) {
            // offset is in percentages
            val percentage = timeOffset.substring(0, timeOffset.length - 1).toDouble() / 100
            // player duration needs to be available for this calculation
            return percentage * player.duration
        }
        // offset is in seconds [0:][0:]s
        val optimized = timeOffset.split(":".toRegex()).toTypedArray()
        if (optimized.size > 3) {
            return 0.toDouble()
        }
        var seconds = 0.0
        var minutes = 0.0
        var hours = 0.0
        if (optimized.size == 1) {
            seconds = optimized[0].toDouble()
        } else if (optimized.size == 2) {
            seconds = optimized[1].toDouble()
            minutes = optimized[0].toDouble()
        } else if (optimized.size == 3) {
            seconds = optimized[2].toDouble()
            minutes = optimized[1].toDouble()
            hours = optimized[0].toDouble()
        }
        // For example, "01:02:30" splits into hours 1, minutes 2 and seconds 30, giving 3600 + 120
        // + 30 = 3750.
        return minutes * 60 + hours * 3600 + seconds
    }

    /**
     * Listeners are removed from the player the property holds now. The call does nothing when
     * they are not attached.
     */
    fun detachListeners() {
        if (!listening) {
            return
        }
        player.removeEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
        player.removeEventListener(PlayerEventTypes.ENDED, endedListener)
        val listener = durationListener
        if (listener != null) {
            player.removeEventListener(PlayerEventTypes.DURATIONCHANGE, listener)
        }
        listening = false
    }

    /**
     * Clears all cue points and the stored duration listener, and starts the window again from 0.
     */
    fun reset() {
        detachListeners()
        cuePoints.clear()
        currentTime = 0.toDouble()
        durationListener = null
    }

    /**
     * Receives each due ad source string, one call per source.
     */
    internal interface AdSourceListener {
        fun onAdSourceDue(adSource: String)
    }

    companion object {
        private val timeOffsetPattern: Pattern = Pattern.compile("^((100)|(\\d{1,2}))%$")
    }
}
