/*
 * Builds localized duration text from a count of seconds. The companion's
 * convertSecondsToDurationString clamps the total and splits it into hour, minute and second
 * counts. It wraps each count in a NamedTimeUnit and joins the non-zero ones using
 * convertToString. convertToString formats the count with a locale-aware NumberFormat and passes
 * it to a per-unit string resource. This path produces only HOUR, MINUTE and SECOND; the other
 * UnitType values appear only when an instance is constructed directly.
 */
package com.brabevel.ui.util

import android.content.Context
import com.brabevel.core.management.Pointr
import com.brabevel.ui.R
import java.text.NumberFormat

data class NamedTimeUnit(val numberOfUnits: Long, val unitType: Companion.UnitType) {

    companion object {

        private const val SECONDS_IN_AN_HOUR = 60.0 * 60.0
        private const val SECONDS_IN_A_MINUTE = 60.0
        private const val MINUTE_TOLERANCE_IN_SECONDS = 15.0

        /**
         * Converts a duration in seconds into a comma separated list of its non-zero
         * hour, minute and second parts, e.g. "HHhr, MMmin, SSsec".
         *
         * Minutes are rounded up once the remainder exceeds a minute plus a 15 second tolerance.
         * When [returnOnlyTopMostUnit] is set, only the first non-zero part is returned.
         *
         * @return The duration text, or the "less than 1 min" text when the duration has
         * no hours and no minutes.
         */
        fun convertSecondsToDurationString(durationInSeconds: Long,
                                           returnOnlyTopMostUnit: Boolean,
                                           context: Context): String {
            // Negative input is clamped to zero, so a negative duration ends in the "less than 1
            // min" text.
            val suitableDuration = Math.max(durationInSeconds.toDouble(), 0.0)

            // hours stays fractional here, and toLong later truncates it; for example, 3725 s
            // gives about 1.03 and a count of 1.
            val hours = suitableDuration / SECONDS_IN_AN_HOUR
            val remainingSeconds = suitableDuration % SECONDS_IN_AN_HOUR

            // Worked case: 3725 s leaves 125 s in the hour, so minutes = (125 - 15) / 60 ≈ 1.83,
            // which ceil turns into 2. For 100 s, minutes = 85 / 60 ≈ 1.42, which also becomes 2.
            val minutes = if (remainingSeconds < SECONDS_IN_A_MINUTE) {
                0.0
            } else {
                if (remainingSeconds <= SECONDS_IN_A_MINUTE + MINUTE_TOLERANCE_IN_SECONDS) {
                    1.0
                } else {
                    (remainingSeconds - MINUTE_TOLERANCE_IN_SECONDS) / SECONDS_IN_A_MINUTE
                }
            }
            // Dropped when the minutes were rounded up above, otherwise taken from the raw total.
            val seconds = if (Math.ceil(minutes) * SECONDS_IN_A_MINUTE > remainingSeconds) 0.0 else suitableDuration % SECONDS_IN_A_MINUTE

            // For 3725 s, 2 minutes cover 120 s, which is not more than 125, so seconds = 3725 %
            // 60 = 5 and the parts are 1, 2 and 5. For 100 s, 120 > 100, so seconds is 0 and only
            // the 2 minutes remain.
            val namedTimeUnits = listOf(
                    NamedTimeUnit(hours.toLong(), UnitType.HOUR),
                    NamedTimeUnit(Math.ceil(minutes).toLong(), UnitType.MINUTE),
                    NamedTimeUnit(Math.ceil(seconds).toLong(), UnitType.SECOND)
            )

            var namedDuration = ""
            var firstUnit: NamedTimeUnit? = null
            // Units are visited as hour, minute, second, so firstUnit is the largest non-zero part
            // and zero parts add no separator.
            for (namedTimeUnit in namedTimeUnits) {
                if (namedTimeUnit.isNotZero()) {
                    if (firstUnit == null) firstUnit = namedTimeUnit
                    namedDuration = if (namedDuration.isEmpty()) {
                        namedTimeUnit.convertToString(context)
                    } else {
                        "$namedDuration, ${namedTimeUnit.convertToString(context)}"
                    }
                }
            }

            // The smart cast on firstUnit lets the topmost part replace the joined text; when no
            // part is non-zero, the empty string is kept.
            namedDuration = if (returnOnlyTopMostUnit && firstUnit is NamedTimeUnit) {
                firstUnit.convertToString(context)
            } else {
                namedDuration
            }

            // seconds is never negative after the clamp, so the text is kept only when hours or
            // minutes reach 1. For 45 s, the seconds-only text is replaced by less_than_1_min.
            val durationAsString = if (namedDuration.isNotEmpty() && (hours >= 1.0 || minutes >= 1.0 || seconds < 0.0)) {
                namedDuration
            } else {
                context.getString(R.string.less_than_1_min)
            }

            return durationAsString
        }

        enum class UnitType {
            YEAR,
            MONTH,
            WEEK,
            DAY,
            HOUR,
            MINUTE,
            SECOND
        }
    }

    fun isNotZero(): Boolean {
        // Negative counts are treated like zero and left out of the joined text.
        return numberOfUnits > 0
    }

    fun convertToString(context: Context): String {
        // The count is formatted with the locale's digits and grouping before it becomes the
        // format argument of the unit's string resource.
        val locale = Pointr.getSystemLocale(context)
        val numberFormat = NumberFormat.getInstance(locale)
        val numberOfUnitsFormatted = numberFormat.format(numberOfUnits)
        return when (unitType) {
            Companion.UnitType.YEAR -> context.getString(R.string.n_year_s, numberOfUnitsFormatted)
            Companion.UnitType.MONTH -> context.getString(R.string.n_month_s, numberOfUnitsFormatted)
            Companion.UnitType.WEEK -> context.getString(R.string.n_week_s, numberOfUnitsFormatted)
            Companion.UnitType.DAY -> context.getString(R.string.n_day_s, numberOfUnitsFormatted)
            Companion.UnitType.HOUR -> context.getString(R.string.n_hour_s, numberOfUnitsFormatted)
            Companion.UnitType.MINUTE -> context.getString(R.string.n_min_s, numberOfUnitsFormatted)
            Companion.UnitType.SECOND -> context.getString(R.string.n_sec_s, numberOfUnitsFormatted)
        }
    }

}
