package com.brabevel.ui.util.extensions

import kotlin.math.roundToInt

/**
 * A duration in seconds as whole minutes, rounded to the nearest minute.
 */
fun Number.toMinutes(): Int = (toDouble() / 60.0).roundToInt()
