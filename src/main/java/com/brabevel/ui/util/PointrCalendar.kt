/*
 * Represents a weekday plus a time of day with no date, used to compare times across a week that
 * wraps round. dayOfWeek is read as 0..6, with 6 followed by 0, and -1 in both hourOfDay and
 * minute marks a closed entry. isSameDay and isAfterDay give the day order, and compareDay folds
 * it into 0, 1 or -1. isAfter, isBefore, isSoonTo and isBetweenDates build on those day results
 * before comparing hour and minute. The fields are mutable and addDay and subtractDay change the
 * instance in place, so copy() gives an independent instance for such changes.
 */
package com.brabevel.ui.util

import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar
import java.util.Locale

/**
 * With the -1 defaults, an instance built without arguments is closed according to isClosed, and
 * its day equals no 0..6 day.
 */
class PointrCalendar(
        var dayOfWeek: Int = -1,
        var hourOfDay: Int = -1,
        var minute: Int = -1) {

    companion object {
        /**
         * The day comes from Calendar.DAY_OF_WEEK through convertAndroidKeyToPointrKey, while hour
         * and minute are taken as they are.
         */
        fun getCurrentDate(): PointrCalendar {
            val calendar = Calendar.getInstance(Locale.getDefault())
            return PointrCalendar(
                    convertAndroidKeyToPointrKey(calendar.get(Calendar.DAY_OF_WEEK)),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)
            )
        }
    }

    /**
     * The comparison is strict, so an equal day, hour and minute gives false.
     */
    fun isAfter(otherCalendar: PointrCalendar): Boolean {
        if (isAfterDay(otherCalendar))
            return true
        else if (isSameDay(otherCalendar)) {
            if (hourOfDay > otherCalendar.hourOfDay)
                return true
            else if (hourOfDay == otherCalendar.hourOfDay && minute > otherCalendar.minute)
                return true
        }
        return false
    }

    /**
     * Returns TRUE if **this** day is after {@param otherCalendar} day.
     *
     * Works only on the context of days (do not take into account hours, minutes).
     **/
    fun isAfterDay(otherCalendar: PointrCalendar): Boolean {
        // Day 0 is after only day 6, and day 6 is after every day but 0. For example, 0 vs 6 is
        // true, 6 vs 0 is false and 3 vs 6 is false.
        if (isSameDay(otherCalendar))
            return false
        else if (dayOfWeek == 0) {
            return otherCalendar.dayOfWeek == 6
        } else if (dayOfWeek == 6){
            return otherCalendar.dayOfWeek != 0
        } else {
            return dayOfWeek > otherCalendar.dayOfWeek
        }
    }

    /**
     * Return TRUE if **this** calendar time is at most 30 minutes before the {@param otherTime} time.
     *
     * We also take into account the day.
     **/
    fun isSoonTo(otherTime: PointrCalendar): Boolean {
        // Only the forward direction counts: otherTime must lie 0 to 30 minutes after this.
        val minOffset = 30
        val daysDiff = compareDay(otherTime)
        // A daysDiff of 1 means otherTime's day is earlier, so it cannot be ahead.
        if (daysDiff == 1)
            return false
        else if (daysDiff == 0) {

            // Check minute
            val diffMinute = otherTime.minute - minute

            // Same hour: 10:05 vs 10:35 gives a difference of 30, which is true, while 10:40 vs
            // 10:05 is negative, which is false.
            if (hourOfDay == otherTime.hourOfDay) {
                return if (diffMinute < 0) {
                    false
                } else {
                    diffMinute <= minOffset
                }
            } else if (hourOfDay == 23 && otherTime.hourOfDay == 0) {
                // On one day, hour 0 after hour 23 is earlier, not the next hour. In the next-hour
                // branch, 10:50 vs 11:15 gives -35 + 60 = 25, which is true.
                return false
            } else if (hourOfDay + 1 == otherTime.hourOfDay) {
                // The other time is in the next hour
                return diffMinute + 60 <= minOffset
            } else {
                return false
            }
        } else {
            // daysDiff == -1 => The other calendar is on a later day than this calendar
            if (hourOfDay == 23 && otherTime.hourOfDay == 0) {
                // Only a midnight crossing into the following day can match. For example, 23:45 on
                // day 2 vs 00:10 on day 3 gives 60 - 45 + 10 = 25, which is true, and floorMod
                // makes day 6 to day 0 count as 1.
                val dayDiff = Math.floorMod(otherTime.dayOfWeek - dayOfWeek, 7)
                if (dayDiff == 1) {
                    val diffMins = 60 - minute + otherTime.minute
                    return diffMins <= minOffset
                } else {
                    return false
                }
            } else {
                return false
            }
        }
    }

    /**
     * This mirrors isAfter and is also strict.
     */
    fun isBefore(otherCalendar: PointrCalendar): Boolean {
        if (isBeforeDay(otherCalendar))
            return true
        else if (isSameDay(otherCalendar)) {
            if (hourOfDay < otherCalendar.hourOfDay)
                return true
            else if (hourOfDay == otherCalendar.hourOfDay && minute < otherCalendar.minute)
                return true
        }
        return false
    }

    /**
     * Returns TRUE if **this** day is before than {@param otherCalendar} day.
     *
     * Works only on the context of a day (do not take into account hours, minutes).
     **/
    fun isBeforeDay(otherCalendar: PointrCalendar): Boolean {
        // This mirrors isAfterDay: day 6 is before only day 0, and day 0 is before every day but
        // 6.
        if (isSameDay(otherCalendar))
            return false
        else if (dayOfWeek == 6) {
            return otherCalendar.dayOfWeek == 0
        } else if (dayOfWeek == 0){
            return otherCalendar.dayOfWeek != 6
        } else {
            return dayOfWeek < otherCalendar.dayOfWeek
        }
    }

    /**
     * Checks whether or not the current "this" day is contained between the given start/end dates.
     **/
    fun isBetweenDates(startDate: PointrCalendar, endDate: PointrCalendar): Boolean {
        // Days are ranked with compareDay, and the time is checked only on the boundary days; an
        // end at the same minute still counts as inside.
        val durationToStartTime = this.compareDay(startDate)
        val durationToEndTime = this.compareDay(endDate)
        // A start and end both at midnight, with this on the start day, counts the whole day as
        // inside before any other check runs.
        when {
            (this.isSameDay(startDate) &&
                    startDate.hourOfDay == 0 && startDate.minute == 0 &&
                    endDate.hourOfDay == 0 && endDate.minute == 0
                    ) -> return true
            ((durationToStartTime == -1) || (durationToEndTime == 1)) -> return false
            (durationToStartTime == 0) && ((hourOfDay < startDate.hourOfDay) || (hourOfDay == startDate.hourOfDay && minute < startDate.minute)) -> return false
            (durationToEndTime == 0) && ((hourOfDay > endDate.hourOfDay) || (hourOfDay == endDate.hourOfDay && minute > endDate.minute)) -> return false
            else -> return true
        }
    }

    /**
     * -1 covers both earlier days and any pair that isAfterDay rejects, such as day 0 vs 3.
     */
    fun compareDay(otherCalendar: PointrCalendar): Int {
        return when {
            isSameDay(otherCalendar) -> 0
            isAfterDay(otherCalendar) -> 1
            else -> -1
        }
    }

    fun isSameDay(otherCalendar: PointrCalendar): Boolean {
        return dayOfWeek == otherCalendar.dayOfWeek
    }

    fun subtractDay() {
        // floorMod wraps day 0 to 6 instead of -1.
        dayOfWeek = Math.floorMod(dayOfWeek - 1, 7)
    }

    fun addDay() {
        // Day 6 wraps to 0, and a closed -1 day becomes 0.
        dayOfWeek = (dayOfWeek + 1) % 7
    }

    /**
     * The class is not a data class, so this copy is written by hand; the result shares no state,
     * and addDay on it leaves this instance unchanged.
     */
    fun copy(): PointrCalendar {
        val day = this.dayOfWeek
        val hour = this.hourOfDay
        val minute = this.minute
        return PointrCalendar(day, hour, minute)
    }

    /**
     * This is true for midnight on one day to midnight on the next, for example day 6 at 00:00 to
     * day 0 at 00:00.
     */
    fun isOpen24Hour(endTime: PointrCalendar): Boolean {
        // Check if the day after the startTime is the same as the day of the endTime
        return if ((this.dayOfWeek + 1) % 7 == endTime.dayOfWeek) {
            this.hourOfDay == 0 &&
                    this.minute == 0 &&
                    endTime.hourOfDay == 0 &&
                    endTime.minute == 0
        } else false
    }


    /**
     * The day is ignored, and only both time fields at -1 count as closed.
     */
    fun isClosed(): Boolean {
        return hourOfDay == -1 && minute == -1
    }

    fun printTime(context: Context): String {
        return if (isClosed())
            "00:00"
        else {
            // Locale.ROOT keeps ASCII digits with zero padding, so 9:05 prints as "09:05".
            if (DateFormat.is24HourFormat(context)) {
                String.format(Locale.ROOT, "%02d:%02d", hourOfDay, minute)
            } else {
                // The 12-hour text comes from setSameHourAndMins and
                // getTimeStringAccordingToLocale on a fresh Calendar and is then upper-cased with
                // Locale.ROOT.
                val calendarDateObject = Calendar.getInstance(Locale.getDefault())
                calendarDateObject.setSameHourAndMins(hourOfDay, minute)
                calendarDateObject.getTimeStringAccordingToLocale(context).uppercase(Locale.ROOT)
            }
        }
    }

    /**
     * Equality compares all three fields, which keeps it consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PointrCalendar) return false
        if (this.dayOfWeek != other.dayOfWeek) return false
        if (!this.isSameDay(other)) return false
        if (this.hourOfDay != other.hourOfDay) return false
        if (this.minute != other.minute) return false
        return true
    }

    override fun hashCode(): Int {
        // For example, day 2 at 9:30 hashes to (2 * 31 + 9) * 31 + 30 = 2231.
        return (dayOfWeek * 31 + hourOfDay) * 31 + minute
    }

    override fun toString(): String {
        return "Day of week: $dayOfWeek - hourOfDay: $hourOfDay - minute: $minute"
    }

}
