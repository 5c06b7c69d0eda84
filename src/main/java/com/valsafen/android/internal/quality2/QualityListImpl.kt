/*
 * Keeps qualities in a CopyOnWriteArrayList copied from the constructor argument, so later edits
 * to the caller's list do not reach it. Iteration walks a snapshot through an unmodifiable view,
 * and replace swaps the content in place.
 */
package com.valsafen.android.internal.quality2

import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

class QualityListImpl<Q : Quality>(qualityList: List<Q>) :
    QualityList<Q> {

    private val qualityList: CopyOnWriteArrayList<Q> = CopyOnWriteArrayList(qualityList)

    override fun getItem(index: Int): Q = qualityList[index]

    fun asList(): List<Q> = qualityList

    fun clear() {
        qualityList.clear()
    }

    operator fun contains(quality: Q): Boolean {
        return qualityList.contains(quality)
    }

    override fun iterator(): Iterator<Q> {
        return Collections.unmodifiableList(qualityList).iterator()
    }

    override fun length(): Int {
        return qualityList.size
    }

    fun replace(qualityList: List<Q>) {
        // Clearing and adding are two separate steps, so a reader on another thread can see an
        // empty list between them.
        this.qualityList.clear()
        this.qualityList.addAll(qualityList)
    }

    override fun toString(): String {
        return "QualityListImpl{" +
                "qualityList=" + qualityList +
                '}'
    }

}
