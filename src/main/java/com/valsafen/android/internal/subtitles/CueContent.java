/*
 * Holds one immutable cue, either a text cue or a bitmap cue, built through one of two public
 * routes that both end in the private constructor. The other constructor kind's fields stay null
 * or unset.
 */
package com.valsafen.android.internal.subtitles;

import android.graphics.Bitmap;
import android.text.Layout;

/**
 * One cue to show: styled text or a bitmap, with its placement in the viewport. Positions and
 * sizes are fractions of the viewport; unset values are {@link #DIMEN_UNSET} or
 * {@link #TYPE_UNSET}.
 */
public class CueContent {
    /**
     * SubtitleView compares against these sentinels with == to choose its fallback placement.
     */
    public static final float DIMEN_UNSET = -Float.MAX_VALUE;
    public static final int TYPE_UNSET = Integer.MIN_VALUE;

    public final CharSequence text;
    public final Layout.Alignment textAlignment;
    public final Bitmap bitmap;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float position;
    public final int positionAnchor;
    public final float size;
    public final float bitmapHeight;
    public final boolean windowColorSet;
    public final int windowColor;

    public CueContent(CharSequence text) {
        // Text only: no alignment, every placement value unset, and no window color.
        this(text, null, DIMEN_UNSET, TYPE_UNSET, TYPE_UNSET, DIMEN_UNSET, TYPE_UNSET, DIMEN_UNSET, false, 0);
    }

    public CueContent(CharSequence text, Layout.Alignment textAlignment, float line, int lineType, int lineAnchor,
                      float position, int positionAnchor, float size, boolean windowColorSet, int windowColor) {
        // A text cue never has a bitmap, and its bitmapHeight stays unset.
        this(text, textAlignment, null, line, lineType, lineAnchor, position, positionAnchor, size, DIMEN_UNSET,
                windowColorSet, windowColor);
    }

    public CueContent(Bitmap bitmap, float position, int positionAnchor, float line, int lineAnchor, float size,
                      float bitmapHeight) {
        // The arguments arrive with position before line and are reordered here; text, alignment
        // and lineType are left unset, and window color is off.
        this(null, null, bitmap, line, TYPE_UNSET, lineAnchor, position, positionAnchor, size, bitmapHeight, false, 0);
    }

    private CueContent(CharSequence text, Layout.Alignment textAlignment, Bitmap bitmap, float line, int lineType,
                       int lineAnchor, float position, int positionAnchor, float size, float bitmapHeight,
                       boolean windowColorSet, int windowColor) {
        // Every field is final, so changing a cue means building a new one.
        this.text = text;
        this.textAlignment = textAlignment;
        this.bitmap = bitmap;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.size = size;
        this.bitmapHeight = bitmapHeight;
        this.windowColorSet = windowColorSet;
        this.windowColor = windowColor;
    }

    /**
     * Identifies the cue among the cues of its track; equal cues share it.
     */
    public Object getId() {
        return System.identityHashCode(this);
    }
}
