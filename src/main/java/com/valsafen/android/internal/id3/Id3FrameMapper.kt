/*
 * Converts Media3 ID3 frames into the player API's ID3Frame types, with one private converter per
 * Media3 frame class and the public toTheo extension choosing among them by runtime type. Chapter
 * and chapter table-of-contents frames call toTheo again on each sub-frame and drop any that map
 * to null. Binary frames are split by frame id: ids accepted by YospaceId3Util become Yospace
 * frames with the payload decoded as text, and all others become Unknown frames.
 */
package com.valsafen.android.internal.id3

import androidx.media3.extractor.metadata.id3.InternalFrame
import androidx.media3.extractor.metadata.id3.MlltFrame

import androidx.media3.extractor.metadata.id3.ApicFrame
import androidx.media3.extractor.metadata.id3.BinaryFrame
import androidx.media3.extractor.metadata.id3.ChapterFrame
import androidx.media3.extractor.metadata.id3.ChapterTocFrame
import androidx.media3.extractor.metadata.id3.CommentFrame
import androidx.media3.extractor.metadata.id3.GeobFrame
import androidx.media3.extractor.metadata.id3.Id3Frame
import androidx.media3.extractor.metadata.id3.PrivFrame
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import androidx.media3.extractor.metadata.id3.UrlLinkFrame

import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame
import com.valsafen.android.internal.yospace.YospaceId3Util.isYospaceId3Id

/**
 * The picture type is narrowed to a Byte, and a null description becomes an empty string.
 */
private fun toAttachedPicture(frame: ApicFrame): ID3Frame.AttachedPicture {
    return ID3Frame.AttachedPicture(
        frame.id,
        frame.mimeType,
        frame.pictureType.toByte(),
        frame.description ?: "",
        frame.pictureData,
    )
}

/**
 * A start or end offset of -1 becomes null, so the API sees an absent offset rather than the raw
 * value. Sub-frames without an API mapping are removed by mapNotNull, not kept as null entries.
 */
private fun toChapter(frame: ChapterFrame): ID3Frame.Chapter {
    return ID3Frame.Chapter(
        frame.chapterId,
        frame.startTimeMs,
        frame.endTimeMs,
        frame.startOffset.takeUnless { it == -1L },
        frame.endOffset.takeUnless { it == -1L },
        (0 until frame.subFrameCount).mapNotNull { frame.getSubFrame(it).toTheo() }
    )
}

/**
 * The children array is copied into a List, and sub-frames are converted the same way as in
 * toChapter.
 */
private fun toChapterToc(frame: ChapterTocFrame): ID3Frame.ChapterToc {
    return ID3Frame.ChapterToc(
        frame.elementId,
        frame.isRoot,
        frame.isOrdered,
        frame.children.toList(),
        (0 until frame.subFrameCount).mapNotNull { frame.getSubFrame(it).toTheo() }
    )
}

private fun toUnknown(frame: BinaryFrame): ID3Frame.Unknown {
    return ID3Frame.Unknown(frame.id, frame.data)
}

private fun toComments(frame: CommentFrame): ID3Frame.Comments {
    return ID3Frame.Comments(frame.id, frame.language, frame.description, frame.text)
}

private fun toGeneralEncapsulatedObject(frame: GeobFrame): ID3Frame.GeneralEncapsulatedObject {
    return ID3Frame.GeneralEncapsulatedObject(
        frame.id,
        frame.mimeType,
        frame.filename,
        frame.description,
        frame.data
    )
}

private fun toPrivate(frame: PrivFrame): ID3Frame.Private {
    return ID3Frame.Private(frame.owner, frame.privateData)
}

/**
 * Only values[0] is carried over, so the frame must hold at least one value, and any further
 * values are discarded.
 */
private fun toText(frame: TextInformationFrame): ID3Frame.Text {
    return ID3Frame.Text(frame.id, frame.description, frame.values[0])
}

private fun toUrl(frame: UrlLinkFrame): ID3Frame.Url {
    return ID3Frame.Url(frame.id, frame.description, frame.url)
}

/**
 * The payload is decoded as UTF-8 text; decodeToString replaces malformed byte sequences instead
 * of throwing.
 */
private fun toYospace(frame: BinaryFrame): ID3Frame.Yospace {
    return ID3Frame.Yospace(frame.id, frame.data.decodeToString())
}

/**
 * Frames of type InternalFrame, MlltFrame or any unlisted type map to null.
 */
fun Id3Frame.toTheo(): ID3Frame? =
    when (this) {
        is ApicFrame -> toAttachedPicture(this)
        is BinaryFrame -> {
            // The id check runs first, so a BinaryFrame with id "YMID" becomes a Yospace frame,
            // while one with id "XXXX" becomes Unknown.
            when {
                isYospaceId3Id(id) -> toYospace(this)
                else -> toUnknown(this)
            }
        }
        is ChapterFrame -> toChapter(this)
        is ChapterTocFrame -> toChapterToc(this)
        is CommentFrame -> toComments(this)
        is GeobFrame -> toGeneralEncapsulatedObject(this)
        is InternalFrame -> null
        is MlltFrame -> null
        is PrivFrame -> toPrivate(this)
        is TextInformationFrame -> toText(this)
        is UrlLinkFrame -> toUrl(this)
        else -> null
    }
