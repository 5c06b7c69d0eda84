/*
 * Maps a JSON ID3 frame to one ID3Frame subclass chosen by its "id" string, then lets Gson's
 * context bind the whole JSON into that subclass. Exact ids are checked first, then the T and W
 * prefixes, then the Yospace test. Unknown is the fallback, so any readable id yields a frame.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame
import com.valsafen.android.internal.yospace.YospaceId3Util

import java.lang.reflect.Type

internal class ID3FrameSerializer : JsonDeserializer<ID3Frame> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ID3Frame {
        // There is no has() check, so a JSON object without "id" fails here with an exception
        // rather than reaching Unknown.
        val id = json.asJsonObject.get("id").asString
        // The three-letter ids map to the same classes as their four-letter counterparts. For
        // example, "PIC" and "APIC" both become AttachedPicture, and "GEO" and "GEOB" both become
        // GeneralEncapsulatedObject.
        when (id) {
            "APIC" -> return context.deserialize(json, ID3Frame.AttachedPicture::class.java)
            "CHAP" -> return context.deserialize(json, ID3Frame.Chapter::class.java)
            "COMM" -> return context.deserialize(json, ID3Frame.Comments::class.java)
            "CTOC" -> return context.deserialize(json, ID3Frame.ChapterToc::class.java)
            "GEOB" -> return context.deserialize(json, ID3Frame.GeneralEncapsulatedObject::class.java)
            "PRIV" -> return context.deserialize(json, ID3Frame.Private::class.java)
            "PIC" -> return context.deserialize(json, ID3Frame.AttachedPicture::class.java)
            "COM" -> return context.deserialize(json, ID3Frame.Comments::class.java)
            "GEO" -> return context.deserialize(json, ID3Frame.GeneralEncapsulatedObject::class.java)
        }

        // Check if it's the simple Text or Url variation of ID:
        // to find one of the simple ones starting with a T or a W.
        return if (id.startsWith("T")) {
            // Each match above returns, so the prefix tests only see ids not listed there. Any
            // such id starting with T, for example "TIT2" or "TXXX", becomes Text.
            context.deserialize(json, ID3Frame.Text::class.java)
        } else if (id.startsWith("W")) {
            context.deserialize(json, ID3Frame.Url::class.java)
        } else if (YospaceId3Util.isYospaceId3Id(id)) {
            // The Yospace test runs only after the T and W checks, so an id starting with either
            // letter is never classed as Yospace.
            context.deserialize(json, ID3Frame.Yospace::class.java)
        } else {
            // Every id that reaches this point becomes Unknown, so an unrecognised id does not
            // throw.
            context.deserialize(json, ID3Frame.Unknown::class.java)
        }
    }
}
