/*
 * Matches on the "audio/" prefix, case-sensitively; null is never audio.
 */
package com.valsafen.android.internal.hesp2;

/**
 * Tells audio MIME types apart.
 */
public final class MimeTypeUtil {
    private MimeTypeUtil() {
    }

    public static boolean isAudioMime(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
