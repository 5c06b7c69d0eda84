package com.brabevel.core.poi.models

import com.brabevel.core.util.JniAccess

/**
 * Model for hour, minute parts of the time and offset for UTC in minutes.
 */
@JniAccess(method = ["getOpenHours"], source = ["Poi.cpp"])
data class PTRPoiScheduleTime(val hours: Int, val minutes: Int, val offsetMinutes: Int)
