/*
 * Reports whether a byte buffer looks like TTML by pull-parsing the bytes from its read position
 * to its limit and looking for a start tag whose local name is tt.
 */
package com.valsafen.android.internal.subtitle

import androidx.media3.common.util.ParsableByteArray

import java.io.ByteArrayInputStream
import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object TtmlSniffer {
    private const val TAG_TT = "tt"
    private const val maxPeekLength = 16 * 1024

    fun isTtml(array: ParsableByteArray): Boolean {
        try {
            val factory = XmlPullParserFactory.newInstance()
            // With namespaces on, name is the local name, so a prefixed tt element also matches.
            factory.setNamespaceAware(true)
            val xmlPullParser = factory.newPullParser()

            val inputStream = ByteArrayInputStream(
                array.data,
                array.position,
                array.bytesLeft()
            )
            xmlPullParser.setInput(inputStream, null)

            var eventType = xmlPullParser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = xmlPullParser.name

                if (eventType == XmlPullParser.START_TAG && TAG_TT == name) {
                    return true
                }

                // A tt tag anywhere before the first parse error counts; malformed or cut-off XML
                // otherwise ends in false.
                xmlPullParser.next()
                eventType = xmlPullParser.eventType
            }
        } catch (_: XmlPullParserException) {
        } catch (_: IOException) {
        }
        return false
    }
}
