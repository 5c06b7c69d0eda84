/*
 * Generic cue wrapper over a bridge cue: its JSON content is parsed once into BaseCue, time
 * changes are written back to the bridge, and bridge events drive enter, exit and update.
 */
package com.valsafen.android.internal.texttrack

import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.internal.cue.BaseCue
import org.json.JSONException
import org.json.JSONObject

internal open class TextTrackCueImpl(
    private val textTrackCueBridge: TextTrackCueBridge,
) : BaseCue(
    id = textTrackCueBridge.id,
    uid = textTrackCueBridge.uid,
    startTime = textTrackCueBridge.startTime,
    endTime = textTrackCueBridge.endTime,
    content = parseContent(textTrackCueBridge),
), TextTrackCueBridge.EventsListener {

    init {
        textTrackCueBridge.setEventsListener(this)
    }

    /**
     * Updates the base cue before the bridge so both sides end with the same times.
     */
    override fun setTimes(startTime: Double, endTime: Double) {
        super.setTimes(startTime, endTime)
        textTrackCueBridge.startTime = startTime
        textTrackCueBridge.endTime = endTime
    }

    override fun onEnterEvent(bridge: TextTrackCueBridge) {
        enter()
    }

    override fun onExitEvent(bridge: TextTrackCueBridge) {
        exit()
    }

    override fun onUpdateEvent(bridge: TextTrackCueBridge) {
        update(
            bridge.startTime,
            bridge.endTime,
        )
    }

    companion object {

        /**
         * Lives in the companion so it can run inside the superclass constructor arguments;
         * content that is not valid JSON gives null instead of failing construction.
         */
        fun parseContent(bridge: TextTrackCueBridge): JSONObject? {
            return try {
                JSONObject(bridge.content)
            } catch (e: JSONException) {
                null
            }
        }
    }
}
