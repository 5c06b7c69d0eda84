package com.brabevel.core.util

/**
 * Eleven shades of one colour, from v0 to v1000; baseColor is the middle shade v500.
 */
class ColorVariant(val variations: List<Int>) {
    val v0: Int get() = variations[0]
    val v100: Int get() = variations[1]
    val v200: Int get() = variations[2]
    val v300: Int get() = variations[3]
    val v400: Int get() = variations[4]
    val v500: Int get() = variations[5]
    val v600: Int get() = variations[6]
    val v700: Int get() = variations[7]
    val v800: Int get() = variations[8]
    val v900: Int get() = variations[9]
    val v1000: Int get() = variations[10]
    val baseColor: Int get() = v500
}
