/*
 * Builds an AudioTrackImpl from a media track bridge and keeps the two in step in both directions.
 * At construction, each bridge quality is wrapped in an AudioQualityAdapter, and the active and
 * target qualities are matched to the new objects by uid. Calls from the track are turned back
 * into bridge calls by looking up the bridge quality with the same uid. Bridge events are mapped
 * the other way by uid, so uids are the only link between the two sides.
 */
package com.valsafen.android.internal.quality

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.core.player.track.AudioQualityBridge
import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.QualityBridge
import com.valsafen.android.internal.quality3.AudioQualityImpl
import com.valsafen.android.internal.player.track.mediatrack.AudioTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import com.valsafen.android.internal.quality2.QualityListImpl

internal class AudioTrackAdapter(private val mediaTrackBridge: MediaTrackBridge) : MediaTrackBridge.EventsListener,
    MediaTrackImpl.Adapter<AudioQuality> {

    private val audioTrack: AudioTrackImpl

    /**
     * Holds every quality adapter created for this track. It must stay declared above the init
     * block so that it already exists when buildAudioTrack adds to it.
     */
    private val listOfAdapters = mutableListOf<AudioQualityAdapter>()

    /**
     * A null quality clears the target. A quality whose uid matches no bridge quality passes null
     * on to setTargetQuality.
     */
    override fun setTargetQuality(audioQuality: AudioQuality?) {
        if (audioQuality==null) {
            mediaTrackBridge.clearTargetQuality()
        } else {
            val bridge = findQualityBridge(audioQuality.uid)
            mediaTrackBridge.setTargetQuality(bridge)
        }
    }

    override fun setTargetQualities(list: List<AudioQuality>?) {
        if (list==null) {
            mediaTrackBridge.clearTargetQuality()
        } else {
            // Throws a NullPointerException if any uid has no bridge quality, so a partial list
            // never reaches the bridge.
            val bridges = list.map { it.uid }.map(this::findQualityBridge).map { it!! }
            mediaTrackBridge.setTargetQualities(bridges)
        }
    }

    fun findQualityBridge(uid:Int) : QualityBridge? {
        val qualities = mediaTrackBridge.qualities ?: return null
        for (q in qualities) {
            if (q.uid == uid) return q
        }
        return null
    }

    fun findQuality(uid:Int) : AudioQuality? {
        for (q in audioTrack.qualities) {
            if (q.uid == uid) return q
        }
        return null
    }
    init {
        audioTrack = buildAudioTrack(mediaTrackBridge)
        // The listener is registered only after audioTrack exists, because the event handlers read
        // its qualities.
        mediaTrackBridge.setEventsListener(this)
    }

    fun getAudioTrack() : AudioTrackImpl {
        return this.audioTrack
    }

    fun buildAudioTrack(bridge:MediaTrackBridge) : AudioTrackImpl {
        val qualities = mutableListOf<AudioQualityImpl>()
        val targetQualities = mutableListOf<AudioQualityImpl>()
        val targetQualityUids = bridge.targetQuality.map { it.uid }
        val activeQualityBridge = bridge.activeQuality
        var activeQuality : AudioQualityImpl? = null

        // Here: create qualities out of bridge.qualities and
        // collect the targeted ones into targetQualities
        for (q in bridge.qualities) {
            // Each bridge quality must be an AudioQualityBridge; any other type throws a
            // ClassCastException here.
            val qb = q as AudioQualityBridge
            val qa = AudioQualityAdapter(qb)
            listOfAdapters.add(qa)
            val quality = qa.audioQuality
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

        // This adapter is handed to the track as its MediaTrackImpl.Adapter, which supplies the
        // target and enabled calls implemented here.
        return AudioTrackImpl(bridge.id, bridge.uid, bridge.label, bridge.language, bridge.kind, qualities, targetQualities, activeQuality, this)
    }

    override fun onActiveQualityChange(bridgeTrackQuality: QualityBridge?) {
        // A null bridge quality, or a uid not found among the track's qualities, reports null as
        // the active quality.
        val active = bridgeTrackQuality?.uid?.let(this::findQuality)
        audioTrack.activeQualityChanged(active)
    }

    override fun onTargetQualityChange(qualityBridges: List<QualityBridge>) {
        val qualityUids = qualityBridges.map { it.uid }
        // Any target uid missing from the track's qualities throws here. For example, uids [3, 7]
        // with only 3 known fail on 7 before the track is told anything.
        val qualities = qualityUids.map(this::findQuality).map { it!! }
        val targetList = QualityListImpl<AudioQuality>(qualities)
        audioTrack.targetQualityChanged(targetList)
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
