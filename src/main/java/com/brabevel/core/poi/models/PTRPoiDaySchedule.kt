package com.brabevel.core.poi.models

import com.brabevel.core.util.JniAccess

/**
 * Model for calendar days and schedule times.
 */
@JniAccess(method = ["getOpenHours"], source = ["Poi.cpp"])
data class PTRPoiDaySchedule(val mapOfTimeSlots: Map<Int, List<PTRPoiTimeSlot>>)
