/*
 * Binds the generic media track to video qualities and turns the three change hooks of
 * MediaTrackImpl into video event objects. Each event is stamped with a fresh Date and handed to
 * dispatchEventSync.
 */
package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.quality2.QualityListImpl
import com.valsafen.android.internal.videoquality.VideoChangeEvent
import com.valsafen.android.internal.videoquality.VideoQualityChangedEvent
import com.valsafen.android.internal.videoquality.VideoTargetQualityChangedEvent
import java.util.Date

internal class VideoTrackImpl(
    id: String?,
    uid: Int,
    label: String?,
    kind: String?,
    language: String?,
    qualities: List<VideoQuality> = emptyList(),
    targetQualities: List<VideoQuality> = emptyList(),
    quality: VideoQuality? = null,
    adapter: Adapter<VideoQuality>,
) : MediaTrackImpl<VideoQuality>(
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

    override fun activeQualityChanged(quality: VideoQuality?) {
        // The new quality is stored before the event goes out, so a listener that reads
        // activeQuality during dispatch sees the updated value.
        setActiveQuality(quality)
        dispatchEventSync(
            VideoQualityChangedEvent(
                VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
                Date(),
                quality
            )
        )
    }

    /**
     * Only dispatches: the list is placed in the event unchanged, and the track's own targets are
     * not modified here.
     */
    override fun targetQualityChanged(qualities: QualityListImpl<VideoQuality>) {
        dispatchEventSync(
            VideoTargetQualityChangedEvent(
                VideoTrackEventTypes.TARGETQUALITYCHANGEDEVENT,
                Date(),
                qualities
            )
        )
    }

    /**
     * The event carries the track itself; MediaTrackImpl calls this only when the adapter reports
     * a different enabled state after a write.
     */
    override fun trackChanged() {
        dispatchEventSync(VideoChangeEvent(Date(), this))
    }

}
