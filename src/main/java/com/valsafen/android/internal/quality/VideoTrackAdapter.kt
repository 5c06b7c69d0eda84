/*
 * Builds a VideoTrackImpl from a media track bridge and keeps the two in step by uid. When the
 * videoTrack property initializes, each bridge quality is wrapped in a VideoQualityAdapter, and
 * the active and target qualities are matched to those objects. Target and enabled calls from the
 * track are forwarded to the bridge after the matching bridge quality is found. Bridge events for
 * active and target changes are mapped back to the track's own quality objects.
 */
package com.valsafen.android.internal.quality

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.QualityBridge
import com.valsafen.android.core.player.track.VideoQualityBridge
import com.valsafen.android.internal.quality3.VideoQualityImpl
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.VideoTrackImpl
import com.valsafen.android.internal.quality2.QualityListImpl

internal class VideoTrackAdapter(private val mediaTrackBridge: MediaTrackBridge) : MediaTrackBridge.EventsListener,
    MediaTrackImpl.Adapter<VideoQuality> {

    /**
     * Declared above videoTrack because that property's initializer calls buildVideoTrack, which
     * adds to this list. If the order were reversed, the list would still be null at that point.
     */
    private val listOfAdapters = mutableListOf<VideoQualityAdapter>()

    private val videoTrack: VideoTrackImpl = buildVideoTrack(mediaTrackBridge)

    /**
     * A null quality clears the target. An unknown uid passes null on to setTargetQuality.
     */
    override fun setTargetQuality(videoQuality: VideoQuality?) {
        if (videoQuality==null) {
            mediaTrackBridge.clearTargetQuality()
        } else {
            val bridge = findQualityBridge(videoQuality.uid)
            mediaTrackBridge.setTargetQuality(bridge)
        }
    }

    override fun setTargetQualities(list: List<VideoQuality>?) {
        if (list==null) {
            mediaTrackBridge.clearTargetQuality()
        } else {
            // Throws a NullPointerException if any uid has no bridge quality, before anything is
            // sent to the bridge.
            val mList = list.map { it.uid }.map(this::findQualityBridge).map { it!! }
            mediaTrackBridge.setTargetQualities(mList)
        }

    }

    /**
     * Returns null when the bridge has no quality list or has no quality with this uid.
     */
    private fun findQualityBridge(uid:Int) : QualityBridge? {
        val qualities = mediaTrackBridge.qualities ?: return null
        for (q in qualities) {
            if (q.uid == uid) return q
        }
        return null
    }

    fun findQuality(uid:Int) : VideoQuality? {
        for (q in videoTrack.qualities) {
            if (q.uid == uid) return q
        }
        return null
    }
    init {
        // Property initializers above have already built videoTrack, so events arriving from now
        // on can find its qualities.
        mediaTrackBridge.setEventsListener(this)
    }

    fun getVideoTrack() : VideoTrackImpl {
        return this.videoTrack
    }

    fun buildVideoTrack(bridge: MediaTrackBridge) : VideoTrackImpl {
        val qualities = mutableListOf<VideoQualityImpl>()
        val targetQualities = mutableListOf<VideoQualityImpl>()
        val targetQualityUids = bridge.targetQuality.map { it.uid }
        val activeQualityBridge = bridge.activeQuality
        var activeQuality : VideoQualityImpl? = null

        // Here: create qualities out of bridge.qualities and
        // collect the targeted ones into targetQualities
        for (q in bridge.qualities) {
            // Each bridge quality must be a VideoQualityBridge; any other type throws a
            // ClassCastException here.
            val qb = q as VideoQualityBridge
            val qa = VideoQualityAdapter(qb)
            listOfAdapters.add(qa)
            val quality = qa.videoQuality
            qualities.add(quality)
            // If several qualities share the active uid, the last one wins. With no active bridge,
            // activeQuality stays null.
            if (activeQualityBridge!=null && activeQualityBridge.uid == quality.uid) {
                activeQuality = quality
            }
            if (targetQualityUids.contains(quality.uid)) {
                targetQualities.add(quality)
            }
        }

        // This adapter is passed to the track as its MediaTrackImpl.Adapter for target and enabled
        // calls.
        return VideoTrackImpl(bridge.id, bridge.uid, bridge.label, bridge.language, bridge.kind, qualities, targetQualities, activeQuality, this)
    }

    override fun onActiveQualityChange(bridgeTrackQuality: QualityBridge?) {
        // A null bridge quality, or a uid not among the track's qualities, reports null as the
        // active quality.
        val active = bridgeTrackQuality?.uid?.let(this::findQuality)
        videoTrack.activeQualityChanged(active)
    }

    override fun onTargetQualityChange(qualityBridges: List<QualityBridge>) {
        val qualityUids = qualityBridges.map { it.uid }
        // Any target uid missing from the track's qualities throws here. For example, uids [2, 5]
        // with only 2 known fail on 5 before the track is told anything.
        val qualities = qualityUids.map(this::findQuality).map { it!! }
        val targetList = QualityListImpl<VideoQuality>(qualities)
        videoTrack.targetQualityChanged(targetList)
    }

    override fun onQualityUnavailable(qualityBridge: QualityBridge) {
        // Unavailable qualities are ignored.
    }

    override fun isEnabled(): Boolean {
        return mediaTrackBridge.enabled
    }

    override fun setEnabled(enabled: Boolean) {
        mediaTrackBridge.enabled = enabled
    }
}
