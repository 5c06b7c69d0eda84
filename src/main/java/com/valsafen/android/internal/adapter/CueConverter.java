package com.valsafen.android.internal.adapter;

import androidx.media3.common.text.Cue;

import com.valsafen.android.internal.subtitles.CueContent;

public final class CueConverter {
    public static final CueContent convert(Cue input) {
        // The branch depends only on whether input.d is non-null; each side uses a different
        // CueContent constructor and field set.
        if (input.d != null) {
            // The last argument, -3.4028235E38F, equals -Float.MAX_VALUE.
            return new CueContent(
                    input.d,
                    input.h,
                    input.i,
                    input.e,
                    input.g,
                    input.j,
                    -3.4028235E38F);
        } else {
            return new CueContent(
                    input.a,
                    input.b,
                    input.e,
                    input.f,
                    input.g,
                    input.h,
                    input.i,
                    input.j,
                    input.l,
                    input.m);
        }
    }
}
