/*
 * Binds the generic media track to audio qualities and turns the three change hooks of
 * MediaTrackImpl into audio event objects. Each event is stamped with a fresh Date and handed to
 * dispatchEventSync.
 */
package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.event.track.mediatrack.audio.AudioTrackEventTypes
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.audiotrackevent.AudioQualityChangedEvent
import com.valsafen.android.internal.audiotrackevent.AudioTargetQualityChangedEvent
import com.valsafen.android.internal.audiotrackevent.AudioTrackChangedEvent
import com.valsafen.android.internal.quality2.QualityListImpl
import java.util.Date

internal class AudioTrackImpl(
    id: String?,
    uid: Int,
    label: String?,
    kind: String?,
    language: String?,
    qualities: List<AudioQuality> = emptyList(),
    targetQualities: List<AudioQuality> = emptyList(),
    quality: AudioQuality? = null,
    adapter: Adapter<AudioQuality>,
) : MediaTrackImpl<AudioQuality>(
    id,
    uid,
    label,
    kind,
    language,
    qualities,
    targetQualities,
    quality,
    adapter,
) {

    /**
     * The new quality is stored before the event is dispatched, so a listener that reads
     * activeQuality during the event already sees it; null is stored and sent as is.
     */
    override fun activeQualityChanged(quality: AudioQuality?) {
        setActiveQuality(quality)
        dispatchEventSync(
            AudioQualityChangedEvent(
                AudioTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
                Date(),
                quality
            )
        )
    }

    /**
     * Only dispatches: the given list goes into the event unchanged, and no target state on this
     * track is touched here.
     */
    override fun targetQualityChanged(qualities: QualityListImpl<AudioQuality>) {
        dispatchEventSync(
            AudioTargetQualityChangedEvent(
                AudioTrackEventTypes.TARGETQUALITYCHANGEDEVENT,
                Date(),
                qualities
            )
        )
    }

    /**
     * The event carries the track itself rather than a quality; MediaTrackImpl calls this when a
     * write to isEnabled changes what the adapter reports.
     */
    override fun trackChanged() {
        dispatchEventSync(AudioTrackChangedEvent(Date(), this))
    }

}
