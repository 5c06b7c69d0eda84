/*
 * Shared base for the quality classes. It keeps the id, name, bandwidth and codecs, plus a uid
 * that never changes, and is itself a dispatcher of quality events. Subclasses write their own
 * fields first, then call setQualityData, which writes the shared fields and sends one UPDATE
 * event synchronously.
 */
package com.valsafen.android.internal.quality3

import com.valsafen.android.api.event.track.mediatrack.quality.QualityEvent
import com.valsafen.android.api.event.track.mediatrack.quality.QualityEventTypes
import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.qualityevents.QualityUpdateEventImpl
import java.util.Date

abstract class BaseQuality (
    id: String,
    private val _uid: Int,
    name: String?,
    bandwidth: Long,
    codecs: String?
) : EventDispatcherImpl<QualityEvent<*>>(), Quality {

    /**
     * Arguments left out keep their current values. The event is sent only after all four fields
     * are written, so a handler reading the getters sees the complete new state. An event is sent
     * even when nothing changed.
     */
    fun setQualityData(
        id: String = this.id,
        name: String? = this.name,
        bandwidth: Long = this.bandwidth,
        codecs: String? = this.codecs
    ) {
        this.id = id
        this.name = name
        this.bandwidth = bandwidth
        this.codecs = codecs

        dispatchEventSync(QualityUpdateEventImpl(QualityEventTypes.UPDATE, Date()))
    }

    /**
     * These fields are set from the constructor parameters at construction. The defaults of
     * setQualityData read these fields, not the parameters.
     */
    private var id: String = id
    private var name: String? = name
    private var bandwidth: Long = bandwidth
    private var codecs: String? = codecs

    override fun getId(): String {
        return id
    }

    override fun getName(): String? {
        return name
    }

    override fun getBandwidth(): Long {
        return bandwidth
    }

    override fun getCodecs(): String? {
        return codecs
    }

    /**
     * The uid comes from the constructor and setQualityData cannot change it, unlike the id.
     */
    override fun getUid(): Int {
        return _uid
    }
}
