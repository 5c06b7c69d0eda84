/*
 * Maps a media3 Cue onto the internal CueContent type in one static call. Fields are passed
 * through unchanged, with no scaling and no checks.
 */
package com.valsafen.android.internal.adapter;

import androidx.media3.common.text.Cue;

import com.valsafen.android.internal.subtitles.CueContent;

public final class CueConverter {
    public static final CueContent convert(Cue input) {
        // The branch depends only on whether input.bitmap is non-null; each side uses a different
        // CueContent constructor and field set.
        if (input.bitmap != null) {
            // Bitmap cues drop text alignment, line type and window colours. The last argument,
            // -Float.MAX_VALUE, is the value media3 uses as Cue.DIMEN_UNSET.
            return new CueContent(
                    input.bitmap,
                    input.position,
                    input.positionAnchor,
                    input.line,
                    input.lineAnchor,
                    input.size,
                    -3.4028235E38F);
        } else {
            // The argument order here differs from the bitmap branch (line comes before position),
            // so it must follow this CueContent constructor's signature.
            return new CueContent(
                    input.text,
                    input.textAlignment,
                    input.line,
                    input.lineType,
                    input.lineAnchor,
                    input.position,
                    input.positionAnchor,
                    input.size,
                    input.windowColorSet,
                    input.windowColor);
        }
    }
}
