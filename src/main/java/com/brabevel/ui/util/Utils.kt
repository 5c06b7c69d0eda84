package com.brabevel.ui.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PTRPoiDaySchedule
import com.brabevel.core.poi.models.PTRPoiOpenInformation
import com.brabevel.core.poi.models.PTRPoiOpenState
import com.brabevel.core.poi.models.PTRPoiScheduleTime
import com.brabevel.core.poi.models.PTRPoiTimeSlot
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.Utils
import com.brabevel.core.wayfinding.model.LiveDirection
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.model.RouteDirection
import com.brabevel.ui.R
import com.brabevel.ui.map.viewmodels.search.SearchItemViewModel
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

val Context.isRtl: Boolean
    get() {
        // Layout direction is honoured only when the app declares RTL support; otherwise this is
        // always false.
        return if (applicationInfo.flags and ApplicationInfo.FLAG_SUPPORTS_RTL != 0) {
            View.LAYOUT_DIRECTION_RTL == resources.configuration.layoutDirection
        } else false
    }

fun Double.toSingleSignificantDigit() : Double {
    val bigDecimal = BigDecimal(this.toString())
    // This keeps the integer digits plus one more, rounding away from zero. 1.234 gives precision
    // 4 - 3 + 1 = 2 and becomes 1.3, and 12.34 becomes 12.4. Values below 1 keep one significant
    // digit, so 0.31 becomes 0.4.
    val precision = bigDecimal.precision() - bigDecimal.scale() + 1
    val mathContext = MathContext(precision, RoundingMode.UP)
    return BigDecimal(this.toString(), mathContext).toDouble()
}

fun viewContainsPoint(point: PointF, view: View?): Boolean {
    // Only GONE counts as hidden, so an INVISIBLE view is still tested against its visible rect.
    val viewHide = view == null || view.visibility == View.GONE
    if (viewHide) {
        return false
    } else{

        val location = IntArray(2)
        view!!.getLocationOnScreen(location)
        val outRect = Rect()
        // The point must use the same global coordinates as getGlobalVisibleRect. Parts of the
        // view clipped by parents are excluded, and the point's fractional part is dropped.
        view.getGlobalVisibleRect(outRect)

        return outRect.contains(point.x.toInt(), point.y.toInt())
    }
}

fun convertAndroidKeyToPointrKey(androidKey: Int):Int {
    return when(androidKey) {
        // Input 1 maps to 6 and 2..7 map to 0..5, matching getDayNameFromKey where 0 is Monday and
        // 6 is Sunday. With Calendar numbering (SUNDAY = 1), this turns Sunday-first days into
        // Monday-first keys.
        1 -> 6
        2 -> 0
        3 -> 1
        4 -> 2
        5 -> 3
        6 -> 4
        7 -> 5
        else -> PositioningTypes.INVALID_INTEGER
    }
}

fun Calendar.getTimeStringAccordingToLocale(context: Context): String {
    val simpleDateFormat = getTimeFormatter(context)
    return simpleDateFormat.format(Date(timeInMillis))
}

fun getBitmapDrawableFromVector(context: Context, drawable: Drawable): BitmapDrawable {
    // The drawable must report a positive intrinsic width and height. Bitmap.createBitmap rejects
    // zero or negative sizes, such as the -1 reported by drawables without an intrinsic size.
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)

    return BitmapDrawable(context.resources, bitmap)
}

fun getFlippedDrawableIfRTL(context: Context, drawable: Drawable): Drawable {
    if (!context.isRtl) {
        return drawable;
    }

    // Non-bitmap drawables are rasterized at their intrinsic size before mirroring.
    var bgDrawable : BitmapDrawable? = drawable as? BitmapDrawable ?: getBitmapDrawableFromVector(context, drawable)

    val matrix = Matrix()
    // A horizontal scale of -1 mirrors the image left to right, and the filter flag below smooths
    // the result.
    matrix.preScale(-1.0f, 1.0f)

    val bgImage = bgDrawable?.bitmap

    val finalBitmap = Bitmap.createBitmap(bgImage, 0, 0, bgImage?.width ?: 0, bgImage?.height ?: 0, matrix, true)

    return BitmapDrawable(context.resources, finalBitmap)
}

fun getTimeFormatter(context: Context): DateFormat {
    // The pattern follows the device's 12- or 24-hour setting.
    val timePattern = android.text.format.DateFormat.getTimeFormat(context)
    return timePattern
}

fun getStringFromTimeSchedule(poiScheduleTime: PTRPoiScheduleTime, context: Context): String {
    val calendar = Calendar.getInstance(Locale.getDefault())
    // Today's date is kept and only the hour and minute change. No POI time zone offset is applied
    // here, unlike in the schedule comparison.
    calendar.setSameHourAndMins(poiScheduleTime.hours, poiScheduleTime.minutes)
    return calendar.getTimeStringAccordingToLocale(context)
}

fun getDayNameFromKey(key: Int, context: Context): String {
    return when(key) {
        0 -> { context.getString(R.string.monday)}
        1 -> { context.getString(R.string.tuesday)}
        2 -> { context.getString(R.string.wednesday)}
        3 -> { context.getString(R.string.thursday)}
        4 -> { context.getString(R.string.friday)}
        5 -> { context.getString(R.string.saturday)}
        6 -> { context.getString(R.string.sunday)}
        else -> { context.getString(R.string.unknown) }
    }
}

private fun getImperialDistanceFromMeters(distanceInMeters: Double, context: Context) : String {
    val numberFormat = NumberFormat.getInstance(Pointr.getSystemLocale(context))

    val distanceInFeet = Utils.convertMetersToFeet(distanceInMeters)

    // Above 1000 feet the text switches to miles, keeping one digit beyond the integer part. For
    // example, 0.31 mi shows as 0.4.
    if (distanceInFeet > 1000) {
        val distanceInMiles = Utils.convertMetersToMiles(distanceInMeters)

        val constructedDistanceStr = context.getString(R.string.miles_str, numberFormat.format(distanceInMiles.toSingleSignificantDigit()))
        return constructedDistanceStr
    } else {

        val constructedDistanceStr = context.getString(R.string.feet_str, numberFormat.format(distanceInFeet.roundToInt()))
        return constructedDistanceStr
    }
}

private fun getMetricDistanceFromMeters(distanceInMeters: Double, context: Context) : String {
    var constructedDistanceStr: String
    val numberFormat = NumberFormat.getInstance(Pointr.getSystemLocale(context))

    // Exactly 1000 m stays in meters. 1234 m becomes 1.234 km and is shown as 1.3.
    if (distanceInMeters > 1000) {
        val distanceInKm = (distanceInMeters / 1000).toSingleSignificantDigit()
        constructedDistanceStr = context.getString(R.string.km_str, numberFormat.format(distanceInKm))
    } else {
        val metersInt = distanceInMeters.roundToInt()

        constructedDistanceStr = context.getString(R.string.meters_str, numberFormat.format(metersInt))
    }

    return constructedDistanceStr
}

private fun getImperialDistanceFromPathObject(route: Route, shouldRound: Boolean = true, context: Context) : String {
    // Without a configured threshold this falls back to 0, so the less-than text never appears for
    // non-negative distances.
    val routeDirThreshold = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.routeDirectionThreshold?.toFloat() ?: 0.00f
    val distanceInMiles = route.walkingDistanceInMiles
    val numberFormat = NumberFormat.getInstance(Pointr.getSystemLocale(context))
    val distanceInFeet : Double = route.walkingDistanceInFeet

    if (distanceInFeet < 1000.00) {
        // The threshold is compared with walkingDistance, not the feet value. Passing shouldRound
        // as false skips the less-than text here.
        if (route.walkingDistance.toFloat() < routeDirThreshold && shouldRound) {
            val lessThanString = context.getString(R.string.less_than_feet, numberFormat.format(Utils.convertMetersToFeet(routeDirThreshold.toDouble()).roundToInt()))
            return lessThanString
        } else{
            val roundedDistance = route.walkingDistanceInFeet.roundToInt()
            val constructedDistanceStr = context.getString(R.string.feet_str, numberFormat.format(roundedDistance))
            return constructedDistanceStr
        }
    } else {
        // Unlike the feet branch, this check ignores shouldRound.
        if (route.walkingDistance.toFloat() < routeDirThreshold) {
            val lessThanDistanceStr = context.getString(R.string.less_than_miles, numberFormat.format(Utils.convertMetersToMiles(routeDirThreshold.toDouble()).toSingleSignificantDigit()))
            return lessThanDistanceStr
        }

        val constructedDistanceStr = context.getString(R.string.miles_str, numberFormat.format(distanceInMiles.toSingleSignificantDigit()))
        return constructedDistanceStr
    }
}

private fun getMetricDistanceFromPathObject(route: Route, shouldRound: Boolean = true, context: Context) : String {
    val routeDirThreshold = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.routeDirectionThreshold?.toFloat() ?: 0.00f

    val numberFormat = NumberFormat.getInstance(Pointr.getSystemLocale(context))

    // in case the distance is less than the routing direction threshold
    return if (route.walkingDistance.toFloat() <= routeDirThreshold && shouldRound) {
        // This branch is reached when the distance is at or below the threshold and shouldRound is
        // true. It is checked before the km branch, so it applies even to long routes.
        context.getString(R.string.less_than_meters, numberFormat.format(routeDirThreshold.roundToInt()))
    } else if (route.walkingDistance > 1000) {

        // convert distance from meters to km
        val distance = route.walkingDistance / 1000
        val distanceFormatStr = context.getString(R.string.km_str, numberFormat.format(distance.toSingleSignificantDigit()))

        distanceFormatStr
    } else {

        // round the distance to the nearest whole meter, e.g. 7.37 => 7, 7.68 => 8.
        val intDistance = route.walkingDistance.roundToInt()
        val meterFormatStr = context.getString(R.string.meters_str, numberFormat.format(intDistance))

        meterFormatStr
    }
}

/**
 * The Boolean is true when the configured threshold is shown in place of the actual distance.
 */
private fun getImperialDistanceFromPathDirection(routeDirection: RouteDirection, context: Context): Pair<String, Boolean> {
    val routeDirThreshold = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.routeDirectionThreshold?.toFloat() ?: 0.00f
    val distanceInMiles = routeDirection.distanceInMiles.toDouble()
    val numberFormat = NumberFormat.getInstance(Pointr.getSystemLocale(context))
    val distanceInFeet = routeDirection.distanceInFeet

    return if (distanceInFeet < 1000.00f) {

        // if the distance is not more than the threshold, the threshold is shown instead; the threshold is in meters so it is converted to feet
        if (routeDirection.distanceInMeters <= routeDirThreshold) {
            val lessThanValueAsFeets = (routeDirection.convertToFeet(routeDirThreshold.toDouble())).roundToInt()
            Pair(context.getString(R.string.feet_str, numberFormat.format(lessThanValueAsFeets)), true)
        } else {
            val positiveDistanceInFeet = routeDirection.distanceInFeet.roundToInt()
            Pair(context.getString(R.string.feet_str, numberFormat.format(positiveDistanceInFeet)), false)
        }
    } else {
        // if the distance is not more than the threshold, the threshold is shown instead; the threshold is in meters so it is converted to miles
        if (routeDirection.distanceInMeters <= routeDirThreshold) {
            val lessThanValueAsMiles = routeDirection.convertToMiles(routeDirThreshold.toDouble())
            Pair(context.getString(R.string.miles_str, numberFormat.format(lessThanValueAsMiles)), true)
        } else {
            val distance = numberFormat.format(distanceInMiles.toSingleSignificantDigit())
            Pair(context.getString(R.string.miles_str, distance), false)
        }
    }
}

private fun getMetricDistanceFromPathDirection(routeDirection: RouteDirection, context: Context): Pair<String, Boolean> {
    val routeDirThreshold = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.routeDirectionThreshold?.toFloat() ?: 0.00f

    val numberFormat = NumberFormat.getInstance(Pointr.getSystemLocale(context))


    // This check runs before the km branch, so any distance at or below the threshold shows the
    // threshold value with true.
    if(routeDirection.distanceInMeters <= routeDirThreshold) {
        return Pair(context.getString(R.string.meters_str, numberFormat.format(routeDirThreshold.roundToInt())), true)
    }

    if (routeDirection.distanceInMeters > 1000) {
        val distance = routeDirection.distanceInMeters / 1000
        val distanceStr = numberFormat.format(distance.toDouble().toSingleSignificantDigit())
        return Pair(context.getString(R.string.km_str, distanceStr), false)
    }

    val distance = routeDirection.distanceInMeters.roundToInt()
    val distStr = numberFormat.format(distance.toInt())

    return Pair(context.getString(R.string.meters_str, distStr), false)
}

fun isCurrentLocaleMetric(context: Context) : Boolean {
    val locale = Pointr.getSystemLocale(context).country.uppercase()

    // Only the country codes LR, MM and US count as non-metric. An empty or any other country is
    // treated as metric.
    if (locale == "LR" || locale == "MM" || locale == "US") {
        return false
    }

    return true
}

fun convertDistanceByLocale(distance: Double, context: Context) : String {
    val distanceUnit = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.distanceUnit

    // A configured distanceUnit of 1 forces metric and 2 forces imperial. Null or any other value
    // falls back to the system locale's country, and the other overloads follow the same rule.
    return if (distanceUnit !=null && distanceUnit == 1){
        getMetricDistanceFromMeters(distance, context)

    } else if (distanceUnit !=null && distanceUnit == 2) {
        getImperialDistanceFromMeters(distance, context)

    } else {
        if (isCurrentLocaleMetric(context)) {
            getMetricDistanceFromMeters(distance, context)
        }else {
            getImperialDistanceFromMeters(distance, context)
        }
    }
}

fun convertDistanceByLocale(route: Route, shouldRound: Boolean = true, context: Context) : String {
    val distanceUnit = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.distanceUnit

    return if (distanceUnit !=null && distanceUnit == 1){
        getMetricDistanceFromPathObject(route, shouldRound, context)

    } else if (distanceUnit !=null && distanceUnit == 2) {
        getImperialDistanceFromPathObject(route, shouldRound, context)

    } else {
        if (isCurrentLocaleMetric(context)) {
            getMetricDistanceFromPathObject(route, shouldRound, context)
        }else {
            getImperialDistanceFromPathObject(route, shouldRound, context)
        }
    }
}

fun convertDistanceByLocale(liveDirection: LiveDirection, context: Context) : String {
    val distanceUnit = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.distanceUnit
    val distance = liveDirection.distance

    return if (distanceUnit !=null && distanceUnit == 1){
        getMetricDistanceFromMeters(distance, context)

    } else if (distanceUnit !=null && distanceUnit == 2) {
        getImperialDistanceFromMeters(distance, context)

    } else {
        if (isCurrentLocaleMetric(context)) {
            getMetricDistanceFromMeters(distance, context)
        }else {
            getImperialDistanceFromMeters(distance, context)
        }
    }
}

fun convertDistanceByLocale(routeDirection: RouteDirection, context: Context) : Pair<String, Boolean> {
    val distanceUnit = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.distanceUnit

    return if (distanceUnit !=null && distanceUnit == 1){
        getMetricDistanceFromPathDirection(routeDirection, context)

    } else if (distanceUnit !=null && distanceUnit == 2) {
        getImperialDistanceFromPathDirection(routeDirection, context)

    } else {
        if (isCurrentLocaleMetric(context)) {
            getMetricDistanceFromPathDirection(routeDirection, context)
        }else {
            getImperialDistanceFromPathDirection(routeDirection, context)
        }
    }
}

fun Calendar.setSameHourAndMins(hour: Int, min: Int) {
    this.set(Calendar.HOUR_OF_DAY, hour)
    this.set(Calendar.MINUTE, min)
    // Seconds and milliseconds are cleared so two calendars set to the same hour and minute
    // compare equal.
    this.set(Calendar.SECOND, 0)
    this.set(Calendar.MILLISECOND, 0)
}

fun Calendar.copy() : Calendar {
    // Only the instant is copied. The copy uses the default locale and time zone, not this
    // calendar's.
    val calendar = Calendar.getInstance(Locale.getDefault())
    calendar.timeInMillis = this.timeInMillis
    return calendar
}

fun getSpannedText(text: String): Spanned {
    // Compact mode separates block elements with single line breaks, and this flag requires API
    // 24.
    return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
}

fun getLocationText(poi:Poi): String? {
    // The level and its building must be present; otherwise a warning is logged and null is
    // returned.
    if (poi.position.level == null || poi.position.level?.building == null) {
        Plog.w("Poi location info is invalid. Can't assign location text")
        return null
    } else {
        return "${poi.position.level?.name}, ${poi.position.level?.building?.name}, ${poi.position.level?.building?.site?.name}"
    }
}

fun getRoutePanelLocationText(poi : Poi): String? {
    if (poi.position.level == null || poi.position.level?.building == null) {
        Plog.w("Poi location info is invalid. Can't assign location text")
        return null
    } else {
        return "${poi.position.building?.name} / ${poi.position.level?.name}"
    }
}

fun getLocalizedPoiNameAttributeKey(): String {
    val locale = Locale.getDefault()
    // Locale.toString gives forms like "en_US", so the key becomes "name_en_US" and must match the
    // POI attribute name exactly.
    return "name_$locale"
}

fun getLocalizedPoiName(poi: Poi): String? {
    val localizedNameKey = getLocalizedPoiNameAttributeKey()

    if(poi.attributes.containsKey(localizedNameKey)){
        // This falls back to poi.name when the attribute is missing or is not a String.
        return poi.attributes[localizedNameKey] as? String ?: poi.name

    } else{
        return poi.name
    }
}

/**
 * This method checks the current poi open status. It creates pairs of opening and closing times and check the different days and times options.
 * According to that it creates a PTRPoiOpenInformation object and returns it.
 *
 * @param [ptrPoiDaySchedule] - poi opening and closing hours per day.
 * @param [context] - android context.
 *
 * @return [PTRPoiOpenInformation] - for further actions to be taken.
 */
fun checkStatusOfPoi(ptrPoiDaySchedule: PTRPoiDaySchedule, context: Context): PTRPoiOpenInformation {

    val listOfTimePairs: MutableList<Pair<PointrCalendar, PointrCalendar>> = mutableListOf()

    // Pairs are added in map iteration order, and checkClosingTime later reads this list by
    // position, so that order must follow the day keys.
    for(daySchedule in ptrPoiDaySchedule.mapOfTimeSlots) {
        val timePair = if (daySchedule.value.isEmpty()) {

            // NOTE: In this case we have a "null" day with no opening and closing hours, it means that the poi is closed for that day.
            val timePointrCalendar = PointrCalendar(daySchedule.key)
            Pair(timePointrCalendar, timePointrCalendar.copy())
        } else {

            // NOTE: In this case the poi is open for that day, only the first time slot is used
            getTimePairFromTimeSlot(daySchedule.value[0], daySchedule.key)
        }

        listOfTimePairs.add(timePair)
    }

    return checkPoiState(listOfTimePairs, context)
}

/**
 * This method gets the current time and goes over the week if needed in order to find poi opening and closing times.
 *
 * @param [listOfTimePairs] - list of all times - Open and Close.
 * @param [context] - android context.
 *
 * @return [PTRPoiOpenInformation] - for further actions to be taken.
 */
private fun checkPoiState(listOfTimePairs : List<Pair<PointrCalendar, PointrCalendar>>,
                          context: Context
):PTRPoiOpenInformation {

    val currentTime = PointrCalendar.getCurrentDate()

    /* Here we are filtering the current relevant times using the bounders of the current day */
    val untangledOpenCloseTimes : MutableList<Pair<PointrCalendar, PointrCalendar>> = mutableListOf()
    // A pair is kept when either end falls on today, so a slot that opened yesterday and closes
    // after midnight still counts for the current time.
    listOfTimePairs.forEach {
        if (it.first.isSameDay(currentTime) || it.second.isSameDay(currentTime)) {
            untangledOpenCloseTimes.add(it)
        }
    }

    var isCurrentTimeInsideDateRange = false;
    var closingTimeCalendar: PointrCalendar? = null

    for (pair in untangledOpenCloseTimes) {

        if (!currentTime.isBetweenDates(pair.first, pair.second)) {
            Plog.v("--> currentDate: $currentTime Poi is not open between ${pair.first} - ${pair.second}")
            continue
        } else {

            isCurrentTimeInsideDateRange = true
            // indexOf gives this pair's position in the full list, which checkClosingTime uses as
            // the current day key.
            val currentDayIndex = listOfTimePairs.indexOf(pair)

            // check for when the poi will close
            closingTimeCalendar = checkClosingTime(0, currentDayIndex, pair, listOfTimePairs)

            Plog.v("--> Poi is open between ${pair.first} - ${pair.second} - and closes at: $closingTimeCalendar")

            break
        }
    }

    // Check if poi is open at the moment
    return if (isCurrentTimeInsideDateRange) {

        // getting the closing time as string and poi open status (close soon or open)
        val closingTextAndOpenState = if(closingTimeCalendar != null) {
            // A closing time on a later date gets the weekday name appended, for example an
            // overnight slot closing after midnight.
            val timeString = if (!closingTimeCalendar.isSameDay(currentTime)) {
                context.getString(R.string.poi_closes_text) + " " + closingTimeCalendar.printTime(context) + " (${getDayNameFromKey(closingTimeCalendar.dayOfWeek, context)})"
            } else {
                context.getString(R.string.poi_closes_text) + " " + closingTimeCalendar.printTime(context)
            }
            Pair(first = timeString, second = if (currentTime.isSoonTo(closingTimeCalendar)) PTRPoiOpenState.closesSoon else PTRPoiOpenState.open)
        } else {
            Pair(first = "", PTRPoiOpenState.open247)
        }

        // Construct Poi open information object from the closing time string
        PTRPoiOpenInformation(closingTextAndOpenState.first, closingTextAndOpenState.second)
    } else {

        // getting the opening time as string and poi open status (open soon or closed)
        var resultPair = Pair<String, PTRPoiOpenState>("", PTRPoiOpenState.unknown)
        Plog.v("--> checking current date: $currentTime")

        // Only an opening later today qualifies here, since an opening earlier today has already
        // passed.
        var todayOpening : Pair<PointrCalendar, PointrCalendar>? = listOfTimePairs.find{ pair -> pair.first.isSameDay(currentTime) && pair.first.isAfter(currentTime)}

        if(todayOpening != null) {
            Plog.v("--> Poi opens in this current day.")

            val timeString =
                context.getString(R.string.poi_opens_text) + " ${todayOpening.first.printTime(context)}"
            val timeState =
                if (currentTime.isSoonTo(todayOpening.first)) PTRPoiOpenState.opensSoon else PTRPoiOpenState.closed
            resultPair = Pair(timeString, timeState)
        } else {

            val dateToCheck = currentTime.copy()
            dateToCheck.addDay()

            // Max days to check if the poi is open or eventually closes
            val maxDaysToCheck = 8

            for (index in 0 until maxDaysToCheck) {
                Plog.v("--> Checking for day: $dateToCheck")
                todayOpening = listOfTimePairs.find { pair: Pair<PointrCalendar, PointrCalendar> -> pair.first.isSameDay(dateToCheck) }

                // Closed-day pairs are skipped so the text names the next day the poi actually
                // opens.
                if (todayOpening == null || todayOpening?.first?.isClosed() == true) {
                    Plog.v("--> Time pair is null for opening time. Will check another day")
                } else {

                    Plog.v("--> Time pair found for opening time.")
                    val timeString =
                        context.getString(R.string.poi_opens_text) + " ${todayOpening.first?.printTime(context)} " +
                                "(${getDayNameFromKey(todayOpening.first.dayOfWeek, context)})"

                    val timeState =
                        if (currentTime.isSoonTo(todayOpening.first)){
                            Plog.v("--> actual: $currentTime -> ${todayOpening.first}")
                            PTRPoiOpenState.opensSoon
                        } else{
                            Plog.v("--> actual: $currentTime -> ${todayOpening.first}")
                            PTRPoiOpenState.closed
                        }

                    resultPair = Pair(timeString, timeState)
                    break
                }
                dateToCheck.addDay()
            }
        }

        Plog.v("--> Returning opening time information with: ${resultPair.first} - ${resultPair.second}")
        // Construct Poi open information object from the opening time string
        PTRPoiOpenInformation(resultPair.first, resultPair.second)
    }
}

/**
 * This method follows the poi times from the given time pair over the next days in order to find when the poi closes.
 *
 * @param [count] - how many days have already been checked.
 * @param [index] - the index of the current day in context.
 * @param [openTimePairs] - Current time slot that indicates the time when poi opens and the time when poi closes.
 * @param [listOfTimePairs] - the list of all times - Open and Close. To loop through days and check a timings for poi from a previous day to a next day.
 *
 *
 * @return [PointrCalendar?] - returns the closing poi time or null
 */
private fun checkClosingTime (
    count: Int = 0,
    index: Int,
    openTimePairs: Pair<PointrCalendar, PointrCalendar>,
    listOfTimePairs: List<Pair<PointrCalendar, PointrCalendar>>
): PointrCalendar? {

    // Stop once every day of the list has been checked.
    if (count >= listOfTimePairs.size + 1) {
        return null
    }

    // The list position is treated as the day key, so the next day is position index + 1, wrapping
    // from 6 back to 0. This matches the schedule only when the list holds seven entries in key
    // order 0..6.
    val dayIndex: Int = (index + 1) % 7

    // validation to check if the current index is in range of list of days.
    if (dayIndex < listOfTimePairs.size) {

        /* Getting the opening and closing times from the hours accordingly to the index of the next day.
        * pair.first <-> it is the next opening time
        * pair.second <-> it is the next closing time
        * openTimePairs.first <-> it is the opening time of the current day
        * openTimePairs.second <-> it is the closing time of the current day
        */
        val nextTimePair = listOfTimePairs[dayIndex]
        val today = nextTimePair.first

        // A slot that starts and ends on the same date closes that day. The exception is a slot
        // spanning the full 24 hours, where the search moves on to the next day's pair.
        if (openTimePairs.first.isSameDay(openTimePairs.second)) {

            if(openTimePairs.first.isOpen24Hour(openTimePairs.second)) {
                return checkClosingTime(count +1, dayIndex, nextTimePair, listOfTimePairs)
            } else {
                return openTimePairs.second
            }

        } else if (!(openTimePairs.second.isSameDay(today))) {
            if (nextTimePair.first.isClosed()) {
                Plog.v("--> next is closed")
                return nextTimePair.first
            } else {
                return checkClosingTime(count +1, dayIndex, nextTimePair, listOfTimePairs)
            }
        } else {

            Plog.v("--> is not after day")
            // Check if the next day is open for 24 hours.
            if (today.isOpen24Hour(nextTimePair.second)) {
                return checkClosingTime(count +1, dayIndex, nextTimePair, listOfTimePairs)
            } else {
                return openTimePairs.second
            }
        }
    } else {
        // Validation to check that there is only one relevant pair and that its closing time is still ahead.
        if (listOfTimePairs.size == 1 &&
                PointrCalendar.getCurrentDate().isBefore(openTimePairs.second)
        ) {
            return openTimePairs.second
        } else {
            return null
        }
    }
}

/**
 * Constructs usable dates for time comparison from a poi time slot.
 *
 * @param [poiTime] - Current time slot that indicates the time when poi opens and the time when poi closes.
 * @param [dayOfWeek] - the index of the current day in context.
 *
 * @return [Pair<PointrCalendar, PointrCalendar>] - returns the two time elements as calendars set to the same hour and minutes as the pointr scheduler time.
 */
private fun getTimePairFromTimeSlot(poiTime: PTRPoiTimeSlot, dayOfWeek: Int) : Pair<PointrCalendar, PointrCalendar> {

    Plog.v("--> getting time pair. First: ${poiTime.startTime.hours} - ${poiTime.startTime.minutes} \nSecond: ${poiTime.endTime.hours} - ${poiTime.endTime.minutes}")

    val startTimeCalendar = PointrCalendar(dayOfWeek)
    // This call can move startTimeCalendar a day back or forward when the time zone shift crosses
    // midnight. The same holds for endTimeCalendar below.
    val fromTimeInMinutes = getTimeInMinutesFromScheduleTime(poiTime.startTime, startTimeCalendar)
    val fromTimeHours = fromTimeInMinutes / 60
    val fromTimeMinutes = fromTimeInMinutes % 60

    startTimeCalendar.hourOfDay = fromTimeHours
    startTimeCalendar.minute = fromTimeMinutes

    val endTimeCalendar = PointrCalendar(dayOfWeek)
    val toTimeInMinutes = getTimeInMinutesFromScheduleTime(poiTime.endTime, endTimeCalendar)
    val toTimeHours = toTimeInMinutes / 60
    val toTimeMinutes = toTimeInMinutes % 60

    endTimeCalendar.hourOfDay = toTimeHours
    endTimeCalendar.minute = toTimeMinutes

    val toTimeInMinutesAll = (toTimeHours * 60) + toTimeMinutes
    val fromTimeInMinutesAll = (fromTimeHours * 60) + fromTimeMinutes

    // Check if the open time is after the close time. 24 hours opening time for example
    if (toTimeInMinutesAll <= fromTimeInMinutesAll) {
        endTimeCalendar.addDay()
    }

    return Pair(startTimeCalendar, endTimeCalendar)
}

private fun getTimeInMinutesFromScheduleTime(poiScheduletime: PTRPoiScheduleTime, startTime: PointrCalendar): Int {

    val timeInMinutes = (poiScheduletime.hours * 60) + (poiScheduletime.minutes)

    /* Shifting the time by the difference between the device timezone and the POI timezone.
     * If the time moves out of the day, the day of the calendar is moved as well.
     */
    val tzOffsetMinutes = if (poiScheduletime.offsetMinutes != PositioningTypes.INVALID_INTEGER) { getLocalOffsetInMinutes() - poiScheduletime.offsetMinutes } else { 0 }

    val tmpTimeInMinutes: Int = timeInMinutes + tzOffsetMinutes

    val finalTimeInMinutes: Int

    // A negative result wraps into the previous day, so -60 becomes 1380 (23:00) and the calendar
    // steps back one day. A result above 1440 wraps forward the same way.
    if (tmpTimeInMinutes < 0) {
        finalTimeInMinutes = 1440 + tmpTimeInMinutes
        startTime.subtractDay()
    } else if (tmpTimeInMinutes > 1440) {
        finalTimeInMinutes = tmpTimeInMinutes - 1440
        startTime.addDay()
    } else {
        finalTimeInMinutes = tmpTimeInMinutes
    }

    return finalTimeInMinutes
}

/**
 * Determining the current device time offset in relation to the GMT in minutes.
 */
fun getLocalOffsetInMinutes(): Int {

    // Getting the default time zone of current device
    val currentTimeZone = TimeZone.getDefault()

    // rawOffset is in milliseconds and excludes daylight saving time. For example, UTC+5:30 gives
    // 19800000 / 60000 = 330.
    return currentTimeZone.rawOffset / 60000
}

/**
 * Util method that checks if the current poi time slot hours are both 00:00 (Midnight).
 * @param [ptrPoiTimeSlot] - opening and closing poi hours.
 * @return [Boolean] a boolean that indicates the status of the hours.
 */
fun isBothMidnight(ptrPoiTimeSlot: PTRPoiTimeSlot): Boolean {
    // getTimePairFromTimeSlot turns such a slot into a 24-hour span ending at the next midnight.
    val isStartMidnight = ptrPoiTimeSlot.startTime.hours == 0 && ptrPoiTimeSlot.startTime.minutes == 0
    val isEndMidnight = ptrPoiTimeSlot.endTime.hours == 0 && ptrPoiTimeSlot.endTime.minutes == 0

    return isStartMidnight && isEndMidnight
}

fun isAppInstalled(packageName: String, context: Context): Boolean {
    val packageManager = context.packageManager
    return try {
        // NameNotFoundException means the package is absent or not visible to this app.
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

internal fun mapPoiToItem(poi: Poi, duration: Int = -1): SearchItemViewModel.PoiViewModel {
    return SearchItemViewModel.PoiViewModel(poi = poi, locationText = getLocationText(poi), duration = duration)
}

fun callPhoneNumber(activity: Activity, phoneNumber: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    // ACTION_DIAL only opens the dialer with the number filled in, and the user places the call.
    intent.data = Uri.parse("tel:$phoneNumber")
    activity.startActivity(intent)
}

fun sendEmail(activity: Activity, toEmail: String) {
    // SENDTO with a mailto URI limits the chooser to email apps. When none exist, a toast is shown
    // instead.
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse("mailto:$toEmail")
    try {
        activity.startActivity(Intent.createChooser(intent, activity.applicationContext.getString(R.string.send_email_title)))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(activity, "No email clients installed.", Toast.LENGTH_SHORT).show()
    }
}

fun openWebLink(activity: Activity, url: String) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

fun dpToPx(dp: Int): Int {
    // This uses the system display density, not a context's, and rounds the result. For example,
    // 10 dp at density 2.75 is 27.5 px before rounding.
    return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}

@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dpToPx(this)

fun dpToPx(dp: Double): Double {
    return dp * Resources.getSystem().displayMetrics.density
}

fun mergeDrawablesToBitmap(bg :Drawable, fg : Drawable): Bitmap {
    val largest = bg.intrinsicWidth
    val expected = bg.intrinsicHeight
    // Build the bitmap with dimensions matching the background drawable
    val bitmap = Bitmap.createBitmap(largest, expected, Bitmap.Config.ARGB_8888)
    val bitmapCanvas = Canvas(bitmap)

    // Draw the background drawable
    bg.setBounds(0, 0, largest, expected)
    bg.draw(bitmapCanvas)

    // Now put the overlay drawable in the background drawable based on expected size (based on inner resource)
    val heightRatio = 2.5
    val widthRatio = 2.5

    // The foreground is drawn at 1/2.5 of its intrinsic size, centred horizontally and 7 dp from
    // the top. A 100 px wide background with a 50x50 foreground gives horizontal bounds 40..60 and
    // a height of 20 px.
    val newHeight = fg.intrinsicHeight / heightRatio
    val newWidth = fg.intrinsicWidth / widthRatio
    val leftStart = ((largest - newWidth) / 2).toInt()
    val topStart = dpToPx(7)
    val leftStop = largest - leftStart
    val topStop = topStart + newHeight.toInt()

    fg.setBounds(leftStart, topStart, leftStop, topStop)
    fg.draw(bitmapCanvas)
    return bitmap
}

fun hideKeyboard(view: View?) {
    // A null view or context makes this a no-op.
    if (view != null && view.context != null) {
        val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun showKeyboard(view: EditText) {
    val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // Focus is requested first because the input method shows only for the focused view.
    view.requestFocus()
    imm.showSoftInput(view, 0)
}
