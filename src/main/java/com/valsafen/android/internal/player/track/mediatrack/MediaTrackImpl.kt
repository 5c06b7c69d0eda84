/*
 * Holds the quality state shared by audio and video tracks: all offered qualities, the chosen
 * target qualities and the active quality. The enabled flag is kept behind an Adapter. Target
 * setters check each quality against the offered list, update the local target list first and then
 * pass the result to the adapter. Writes to isEnabled go through the adapter, and only an observed
 * change calls trackChanged, which subclasses turn into an event.
 */
package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList
import com.valsafen.android.internal.quality2.QualityListImpl
import com.valsafen.android.internal.track.BaseTrack

internal abstract class MediaTrackImpl<Q : Quality>(
    id: String?,
    uid: Int,
    label: String?,
    kind: String?,
    language: String?,
    qualities: List<Q>,
    targetQualities: List<Q>,
    activeQuality: Q?,
    private val adapter: Adapter<Q>,
) : BaseTrack(id, uid, label, kind, language), MediaTrack<Q> {

    /**
     * Interface through which [MediaTrackImpl] reads and applies its enabled state and target qualities
     */
    interface Adapter<Q : Quality> {
        fun isEnabled(): Boolean
        fun setEnabled(value: Boolean)
        fun setTargetQuality(quality: Q?)
        fun setTargetQualities(targetQualities: List<Q>?)
    }

    /**
     * Changed only by setActiveQuality, which does not dispatch anything; subclasses pair it with
     * an event in activeQualityChanged.
     */
    private var currentActiveQuality: Q? = activeQuality

    private val qualitiesList = QualityListImpl(qualities)

    private val targetQualitiesList = QualityListImpl(targetQualities)

    override val activeQuality: Q?
        get() = currentActiveQuality

    fun setActiveQuality(activeQuality: Q?) {
        this.currentActiveQuality = activeQuality
    }

    abstract fun activeQualityChanged(quality: Q?)

    override val qualities: QualityList<Q>
        get() = qualitiesList

    override val targetQualities: QualityList<Q>
        get() = targetQualitiesList

    /**
     * The first target, or null when the list is empty; after setTargetQuality(q) this is q.
     */
    override val targetQuality: Q?
        get() = targetQualitiesList.asList().firstOrNull()

    override var isEnabled: Boolean
        get() = adapter.isEnabled()
        set(value) {
            // The value is read back from the adapter after the write instead of being compared
            // with value, so a write the adapter ignores, or one that repeats the current state,
            // fires no trackChanged.
            val wasEnabled: Boolean = isEnabled
            adapter.setEnabled(value)
            if (wasEnabled != isEnabled) trackChanged()
        }

    fun setQualities(qualities: List<Q>) {
        // Only the offered list is replaced; the current targets are left as they are.
        qualitiesList.replace(qualities)
    }

    override fun setTargetQualities(targetQualities: List<Q>?) {
        // Null clears the targets and passes null to the adapter, while an empty list also clears
        // them but passes an empty list, so the adapter receives the two cases differently.
        if (targetQualities == null) {
            targetQualitiesList.clear()
            adapter.setTargetQualities(null)
        } else {
            if (targetQualities.isNotEmpty()) {
                // Every target must already be among the offered qualities, or
                // IllegalArgumentException is thrown before any state changes.
                require(targetQualities.all { qualitiesList.contains(it) }) { "Invalid quality" }
            }
            targetQualitiesList.replace(targetQualities)
            // The adapter gets what asList returns after the replace, not the caller's list.
            adapter.setTargetQualities(targetQualitiesList.asList())
        }
    }

    /**
     * A non-null quality must pass the membership check before the unchecked cast to Q; null
     * clears the targets.
     */
    @Suppress("UNCHECKED_CAST")
    override fun setTargetQuality(quality: Quality?) {
        if (quality == null) {
            targetQualitiesList.clear()
        } else {
            require(qualitiesList.contains(quality)) { "Invalid quality" }
            targetQualitiesList.replace(listOf(quality as Q))
        }
        // Unlike setTargetQualities, this reaches the adapter through its single-quality method,
        // and it does so for null as well.
        adapter.setTargetQuality(quality as Q?)
    }

    abstract fun targetQualityChanged(qualities: QualityListImpl<Q>)

    abstract fun trackChanged()

}
