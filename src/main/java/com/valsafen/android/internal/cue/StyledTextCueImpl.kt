/*
 * Text cue wrapping CueContent. Its JSON content holds the id, the constructor times and the cue
 * text, all taken before the base constructor runs, so later time changes do not reach that JSON.
 */
package com.valsafen.android.internal.cue

import android.text.SpannableString
import androidx.core.text.toHtml
import com.valsafen.android.internal.subtitles.CueContent
import com.valsafen.android.internal.uid.UidGenerator
import org.json.JSONObject

/**
 * Text track cue holding a [CueContent].
 */
internal class StyledTextCueImpl(
    id: String,
    uid: Long = UidGenerator.nextCueUid(),
    startTime: Double,
    endTime: Double,
    val cue: CueContent
) : BaseCue(id, uid, startTime, endTime,  JSONObject(contentMap(id, startTime, endTime, cue))) {

    companion object {
        /**
         * Runs inside the superclass constructor call. SpannableString text becomes HTML carrying
         * its spans, other text uses toString, and null text stays null.
         */
        private fun contentMap(id: String, startTime: Double, endTime: Double, cue: CueContent): Map<String, Any?> {
            val text = cue.text
            return mapOf(
                "id" to id,
                "startTime" to startTime,
                "endTime" to endTime,
                "content" to if (text is SpannableString) text.toHtml() else text?.toString()
            )
        }
    }
}
