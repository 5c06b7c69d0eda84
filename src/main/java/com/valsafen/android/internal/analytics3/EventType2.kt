package com.valsafen.android.internal.analytics3

/**
 * Kinds of analytics events, with the id a report carries for each.
 */
enum class EventType2(val id: Int) {
    NEW_IMPRESSION(1),
    VALSAFEN_ERROR(2),
    VALSAFEN_INVALID_LICENSE(3),
    THEOADS_IMPRESSION(4)
}
