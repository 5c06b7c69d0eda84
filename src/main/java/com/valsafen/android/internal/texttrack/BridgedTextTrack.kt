/*
 * Mirrors one bridge-side text track as a TextTrackImpl. Its descriptive properties are copied
 * once at construction and its cues are replayed into the track. The track then listens to the
 * bridge, so each later cue or track event is forwarded to the matching TextTrackImpl method. Only
 * mode stays live, being read and written through BridgeAdapter on every access.
 */
package com.valsafen.android.internal.texttrack

import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.core.player.track.texttrack.TextTrackBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

internal class BridgedTextTrack (
    private val textTrackBridge: TextTrackBridge,
) : TextTrackImpl(
    id = textTrackBridge.id,
    uid = textTrackBridge.uid,
    label = textTrackBridge.label,
    language = textTrackBridge.language,
    kind = textTrackBridge.kind,
    inBandMetadataTrackDispatchType = textTrackBridge.inBandMetadataTrackDispatchType,
    readyState = TextTrackReadyState.from(textTrackBridge.readyState)!!,
    type = TextTrackType.from(textTrackBridge.type),
    source = textTrackBridge.source,
    isForced = textTrackBridge.isForced,
    adapter = BridgeAdapter(textTrackBridge),
), TextTrackBridge.EventsListener {

    /**
     * Existing cues are added before active ones are entered, because onEnterCue finds each active
     * cue by uid among the cues already added. The listener is registered last, after this replay.
     */
    init {
        for (cue: TextTrackCueBridge in textTrackBridge.cues) {
            onAddCue(cue)
        }
        for (cue: TextTrackCueBridge in textTrackBridge.activeCues) {
            onEnterCue(cue)
        }
        textTrackBridge.setEventsListener(this)
    }

    override fun onAddCue(cueBridge: TextTrackCueBridge) {
        addCue(createCue(cueBridge))
    }

    override fun onChange() {
        change()
    }

    override fun onCueChange() {
        cueChange()
    }

    override fun onEnterCue(cueBridge: TextTrackCueBridge) {
        // The !! throws a NullPointerException when no added cue has this uid, as in the three
        // handlers below.
        val cue = findCueByUid(cueBridge.uid)!!
        enterCue(cue)
    }

    override fun onExitCue(cueBridge: TextTrackCueBridge) {
        val cue = findCueByUid(cueBridge.uid)!!
        exitCue(cue)
    }

    override fun onRemoveCue(cueBridge: TextTrackCueBridge) {
        val cue = findCueByUid(cueBridge.uid)!!
        removeCue(cue)
    }

    override fun onUpdateCue(cueBridge: TextTrackCueBridge) {
        val cue = findCueByUid(cueBridge.uid)!!
        updateCue(cue)
    }

    class BridgeAdapter (
        private val textTrackBridge: TextTrackBridge
    ) : TextTrackImpl.Adapter {

        /**
         * Mode is kept on the bridge as a string: the setter writes the enum name and the getter
         * parses it back, throwing if from yields null.
         */
        override var mode: TextTrackMode
            get() = TextTrackMode.from(textTrackBridge.mode)!!
            set(mode) {
                textTrackBridge.mode = mode.name
            }
    }

}
