/*
 * Static logging hook that takes a tag and a message and writes nothing.
 */
package com.valsafen.android.internal.hesp2;

public class DebugLog {
    public static void log(String tag, String message) {
    }
}
