/*
 * Reports whether a track kind string is the subtitles or captions type; null or any other kind
 * gives false.
 */
package com.valsafen.android.internal.subtitle2

import com.valsafen.android.api.player.track.texttrack.TextTrackKind

fun isVisibleTextTrackKind(textTrackKind: String?): Boolean =
    textTrackKind == TextTrackKind.SUBTITLES.type || textTrackKind == TextTrackKind.CAPTIONS.type
