/*
 * Immutable opening-hours slot of a point of interest, constructed from native code.
 */
package com.brabevel.core.poi.models

import com.brabevel.core.util.JniAccess

@JniAccess(method = ["getOpenHours"], source = ["Poi.cpp"])
data class PTRPoiTimeSlot(val startTime: PTRPoiScheduleTime, val endTime: PTRPoiScheduleTime)
