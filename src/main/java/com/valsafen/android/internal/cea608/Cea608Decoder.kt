package com.valsafen.android.internal.cea608

import android.text.Html
import com.valsafen.android.internal.decoding.CueDecodeException
import com.valsafen.android.internal.subtitles.CueContent
import org.json.JSONObject

/**
 * Decodes the content of CEA-608 cues the core hands over: the caption text of the cue, one line
 * per row, which may carry HTML styling.
 */
class Cea608Decoder {
    fun decode(content: JSONObject): List<CueContent> {
        val text = content.optString("content", null) ?: throw CueDecodeException("CEA-608 cue without content")
        return listOf(CueContent(Html.fromHtml(text.replace("\n", "<br/>"))))
    }
}
