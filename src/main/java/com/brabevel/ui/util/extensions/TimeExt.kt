package com.brabevel.ui.util.extensions

/**
 * A duration in seconds as minutes.
 */
fun Number.toMinutes(): Double = toDouble() / 60.0
