/*
 * Holds text track cues in a list kept sorted by start time, then end time, plus an id map built
 * only on request. add, remove and findCueIndex rely on that order to search, while mutate
 * restores it with a full sort.
 */
package com.valsafen.android.internal.textcue

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCueList
import com.valsafen.android.internal.cue.BaseCue
import com.valsafen.android.internal.flow.binarySearchFloor
import java.util.Collections
import java.util.LinkedHashMap

class CueList : TextTrackCueList {

    /**
     * Stays null until cueMap first runs, and is kept in step by add, remove and clear after that.
     */
    private var cueById: MutableMap<String, BaseCue>? = null
    @JvmField
    internal val textTrackCueList = ArrayList<BaseCue>()

    override fun getItem(index: Int): BaseCue {
        return textTrackCueList[index]
    }

    override fun length(): Int {
        return textTrackCueList.size
    }

    /**
     * The block returns true when it changed the list, and only then is the whole list re-sorted,
     * so it may append out of order.
     */
    internal inline fun mutate(block: (MutableList<BaseCue>) -> Boolean) {
        if (block(textTrackCueList)) {
            textTrackCueList.sortWith(CueComparators.compareCueByStartAndEndTime)
        }
    }

    /**
     * Reserves room ahead of many add calls, so the backing array grows once rather than
     * repeatedly.
     */
    internal fun beforeBulkAdd(size : Int) {
        textTrackCueList.ensureCapacity(textTrackCueList.size + size)
    }

    fun add(cue: BaseCue): Int {
        // Fast path: a cue ordering after the current last cue is appended without a search, for
        // example start 5 after a last start of 3.
        val index = if (textTrackCueList.isNotEmpty()) {
            val comparison = CueComparators.compareCueByStartAndEndTime.compare(textTrackCueList.last(), cue)
            if (comparison < 0) {
                textTrackCueList.size
            } else {
                val cueIndex = findCueIndex(cue)
                if (cueIndex >= 0) {
                    // A cue equal to one already in the list is not inserted again, and -1 reports
                    // that.
                    return -1
                }
                // A missing cue is reported as -(insertionPoint + 1).
                -(cueIndex + 1)
            }
        } else {
            textTrackCueList.size
        }
        // index is the sorted slot, for example -4 from findCueIndex becomes -(-4 + 1) = 3.
        textTrackCueList.add(index, cue)
        cueById?.put(cue.id, cue)
        return index
    }

    fun remove(cue: BaseCue): Int {
        val index = findCueIndex(cue)
        if (index < 0) {
            return -1
        }
        textTrackCueList.removeAt(index)
        cueById?.let {
            // The entry is dropped only if it maps to this cue, because put in add may have
            // replaced it with another cue that has the same id.
            if (it[cue.id] == cue) {
                it.remove(cue.id)
            }
        }
        return index
    }

    fun clear() {
        textTrackCueList.clear()
        cueById?.clear()
    }

    /**
     * Starting from the index binarySearchFloor returns, scans forward through cues equal in start
     * and end time and returns the position of the one equal to cue. Otherwise returns -(index +
     * 1), with index just past that run, which add decodes as its insertion point.
     */
    fun findCueIndex(cue: BaseCue): Int {
        var index = textTrackCueList.binarySearchFloor(
            cue,
            comparator = CueComparators.compareCueByStartAndEndTime,
            includeEqual = true
        )
        if (index < 0) {
            return index
        }
        while (index < textTrackCueList.size) {
            val c = textTrackCueList[index]
            if (CueComparators.compareCueByStartAndEndTime.compare(cue, c) != 0) {
                break
            }
            if (cue == c) {
                return index
            }
            index++
        }
        return -(index + 1)
    }

    fun cueMap(): MutableMap<String, BaseCue> {
        // Built from the current list, so if ids repeat, the cue later in the list wins.
        return this.cueById ?: LinkedHashMap<String, BaseCue>().also { map ->
            textTrackCueList.forEach { cue ->
                map[cue.id] = cue
            }
            this.cueById = map
        }
    }

    fun getCueById(id: String): BaseCue? {
        return cueMap()[id]
    }

    fun asList(): MutableList<BaseCue> {
        // Read-only view of the live list, so later changes to the list show through it.
        return Collections.unmodifiableList(textTrackCueList)
    }

    /**
     * Calling remove on this iterator throws UnsupportedOperationException, despite its
     * MutableIterator type.
     */
    override fun iterator(): MutableIterator<BaseCue> {
        return Collections.unmodifiableList(textTrackCueList).iterator()
    }

}
