package com.valsafen.android.internal.text;

/**
 * Builds the text of an event: the given head, then the base text, then the tail.
 */
public final class TextAppender {
    private TextAppender() {
    }

    public static String append(StringBuilder head, String base, String tail) {
        return head.append(base).append(tail).toString();
    }

    public static String join(StringBuilder head, String base, String tail) {
        return append(head, base, tail);
    }
}
