/*
 * Time slot whose start may be absent while its end is always required.
 */
package com.brabevel.core.poi.models

internal data class PTRPoiTimeSlotInternal(
    val startTime: PTRPoiScheduleTime?,
    val endTime: PTRPoiScheduleTime
)
