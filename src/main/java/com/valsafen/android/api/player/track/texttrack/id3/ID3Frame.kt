/*
 * Models parsed ID3 metadata frames as subclasses of an abstract frame that carries its frame id.
 * Fixed-id frames pass a literal id to the base constructor. Frames that allow several ids check
 * them in an init block, where require throws IllegalArgumentException, so a bad id fails at
 * construction. Chapter and ChapterToc nest further frames in subFrames.
 */
package com.valsafen.android.api.player.track.texttrack.id3

import com.valsafen.android.internal.yospace.YospaceId3Util

abstract class ID3Frame(
  val id: String
) {
  class Chapter(
    val elementId: String,
    val startTimeMs: Int,
    val endTimeMs: Int,
    val startOffset: Long?,
    val endOffset: Long?,
    val subFrames: List<ID3Frame>
  ): ID3Frame("CHAP")

  class ChapterToc(
    val elementId: String,
    val isTopLevel: Boolean,
    val isOrdered: Boolean,
    val children: List<String>,
    val subFrames: List<ID3Frame>
  ): ID3Frame("CTOC")

  /**
   * COM AND COMM
   */
  class Comments(
    id: String = "COMM",
    val language: String,
    val description: String,
    val text: String
  ): ID3Frame(id) {
    init {
      // Both the four-character and three-character forms pass; the default is the four-character
      // one.
      require(id == "COMM" || id == "COM")
    }
  }

  /**
   * GEO AND GEOB
   */
  class GeneralEncapsulatedObject(
    id: String = "GEOB",
    val mimeType: String,
    val fileName: String,
    val description: String,
    val data: ByteArray
  ): ID3Frame(id) {
    init {
      require(id == "GEOB" || id == "GEO")
    }
  }

  class Private(
    val ownerIdentifier: String,
    val data: ByteArray
  ): ID3Frame("PRIV")

  /**
   * URL frames: 3 or 4 character ids starting with W
   */
  class Url(
    id: String,
    val description: String?,
    val url: String
  ) : ID3Frame(id) {
    init {
      // For example "WXXX" and "WXX" pass both checks, while "URL" passes the length check but
      // fails the prefix check.
      require(id.length == 3 || id.length == 4)
      require(id.startsWith('W'))
    }
  }

  /**
   * Text frames: 3 or 4 character ids starting with T
   */
  class Text(
    id: String,
    val description: String?,
    val text: String
  ) : ID3Frame(id) {
    init {
      require(id.length == 3 || id.length == 4)
      require(id.startsWith('T'))
    }
  }

  /**
   * APIC AND PIC
   */
  class AttachedPicture(
    id: String = "APIC",
    val mimeType: String,
    val pictureType: Byte,
    val description: String,
    val data: ByteArray
  ): ID3Frame(id) {
    init {
      require(id == "APIC" || id == "PIC")
    }

    /**
     * A URL is returned only when mimeType is the "-->" marker, with data decoded as UTF-8 text;
     * any other picture gives null.
     */
    val url: String? get() = if (mimeType == "-->") data.decodeToString() else null
  }

  class Yospace(
    id: String,
    val text: String
  ) : ID3Frame(id) {
    init {
      require(YospaceId3Util.isYospaceId3Id(id))
    }
  }

  /**
   * Fallback that keeps the raw bytes under any id, with no id check.
   */
  class Unknown(
    id: String,
    val data: ByteArray
  ): ID3Frame(id)
}
