package com.valsafen.android.internal.flow

import java.util.Calendar
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Used for parsing dates according to the following formats:
 *  - YYYY
 *  - YYYY-MM
 *  - YYYY-MM-DD
 */
private val simpleDateRegex: Pattern by lazy {
    // The pattern is anchored only at the start, so any text after the date is ignored.
    Pattern.compile("^(\\d+)(?:-(\\d+))?(?:-(\\d+))?")
}

/**
 * Parse a simple date string (YYYY, YYYY-MM or YYYY-MM-DD) into a new [java.util.Calendar] instance.
 *
 * @param stringDate A simple date string
 * @return A [Calendar] instance set to the date contained in the date string
 * or null if the string does not start with a date
 */
fun parseSimpleDateStringToCalendar(stringDate: String): Calendar? {
    val matcher: Matcher = simpleDateRegex.matcher(stringDate)
    if (!matcher.find()) {
        return null
    }

    val calendar = Calendar.getInstance()
    // Clearing zeroes the time fields. A missing month becomes January and a missing day becomes
    // 1, so "2021-03" gives 1 March 2021.
    calendar.clear()
    calendar.set(Calendar.YEAR, checkNotNull(matcher.group(1)).toInt())
    // Calendar months are zero-based, so "03" is stored as 2.
    calendar.set(Calendar.MONTH, matcher.group(2)?.let { it.toInt() - 1 } ?: 0)
    calendar.set(Calendar.DAY_OF_MONTH, matcher.group(3)?.let { it.toInt() } ?: 1)

    return calendar
}
