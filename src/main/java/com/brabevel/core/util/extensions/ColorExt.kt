/*
 * Converts colors between ints and HSL and builds two 11-step lightness ramps, "surface" and
 * "theme", from a base color. The data path is Int → toColorHSLTriple → generate*Variations →
 * hslTripleToColorInt for each entry, which yields a list of color ints. The v0…v1000 properties
 * read one step from the ColorVariant held by either ColorVariantType subclass.
 */
package com.brabevel.core.util.extensions

import android.graphics.Color
import androidx.core.graphics.ColorUtils

fun Int.colorIntToHslString(): String {
    val hsl = FloatArray(3)
    // Alpha is ignored. Each component is truncated, not rounded, so opaque red gives "hsl(0,
    // 100%, 50%)".
    ColorUtils.RGBToHSL(Color.red(this), Color.green(this), Color.blue(this), hsl)
    val hue = hsl[0]
    val saturation = hsl[1] * 100
    val lightness = hsl[2] * 100

    return "hsl(${hue.toInt()}, ${saturation.toInt()}%, ${lightness.toInt()}%)"
}

/**
 * Lightness is worked in percent and stored back as a 0–1 fraction. The list has 11 entries, and
 * the last one is always the base lightness.
 */
fun Triple<Float, Float, Float>.generateSurfaceColorVariations(): List<Triple<Float, Float, Float>> {
    val (hue, saturation, lightness) = this
    val lightnessPercentage = lightness * 100
    val variations = mutableListOf<Triple<Float, Float, Float>>()

    // A light base ramps up from 0%. For L=60 the step is 6, which gives 0, 6, …, 60.
    if (lightnessPercentage >= 50) {
        val step = lightnessPercentage / 10
        for (i in 0..10) {
            val variantLightness = lightnessPercentage - (step * (10 - i))
            variations.add(Triple(hue, saturation, variantLightness / 100))
        }
    } else {
        // A dark base ramps down from 100%. For L=20 the step is 8, which gives 100, 92, …, 20.
        val step = (100 - lightnessPercentage) / 10
        for (i in 0..10) {
            val variantLightness = lightnessPercentage + (step * (10 - i))
            variations.add(Triple(hue, saturation, variantLightness / 100))
        }
    }

    return variations
}

/**
 * Returns five lighter entries, then the base unchanged at index 5, then five darker entries. For
 * L=0.47 the lighter entries are 0.97, 0.87, 0.77, 0.67, 0.57 and the darker ones fall by 0.064 to
 * end at 0.15.
 */
fun Triple<Float, Float, Float>.generateThemeColorVariations(): List<Triple<Float, Float, Float>> {
    val (hue, saturation, initialLightness) = this
    val variations = mutableListOf<Triple<Float, Float, Float>>()

    val stepLighter = (0.97f - initialLightness) / 5
    val stepDarker = (initialLightness - 0.15f) / 5

    // Values within 0–0.15 snap to 0.15 and values within 0.97–1.0 snap to 0.97. Anything outside
    // 0–1 passes through unchanged.
    fun clampLightness(value: Float): Float {
        return when (value) {
            in 0.00f..0.15f -> 0.15f
            in 0.97f..1.0f -> 0.97f
            else -> value
        }
    }

    for (i in 0..4) {
        val lighterLightness = clampLightness(initialLightness + (5 - i) * stepLighter)
        variations.add(Triple(hue, saturation, lighterLightness))
    }

    variations.add(this)

    for (i in 1..5) {
        val darkerLightness = clampLightness(initialLightness - i * stepDarker)
        variations.add(Triple(hue, saturation, darkerLightness))
    }

    return variations
}

// Extension property to create color variations directly
val Int.theme: ColorVariantType
    get() = ColorVariantType.THEME(this)

/**
 * Drops alpha, so 0x80FF8000 gives "#FF8000".
 */
val Int.toHexColor: String
    get() = String.format(
        "#%02X%02X%02X",
        (this shr 16) and 0xFF,
        (this shr 8) and 0xFF,
        this and 0xFF
    )

/**
 * Like every vN property below, this delegates to the ColorVariant of the THEME or SURFACE
 * instance. The when needs no else branch because ColorVariantType is sealed.
 */
val ColorVariantType.v0
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v0
        is ColorVariantType.SURFACE -> this.variations.v0
    }

val ColorVariantType.v100
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v100
        is ColorVariantType.SURFACE -> this.variations.v100
    }

val ColorVariantType.v1000
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v1000
        is ColorVariantType.SURFACE -> this.variations.v1000
    }

val ColorVariantType.v200
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v200
        is ColorVariantType.SURFACE -> this.variations.v200
    }

val ColorVariantType.v300
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v300
        is ColorVariantType.SURFACE -> this.variations.v300
    }

val ColorVariantType.v400
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v400
        is ColorVariantType.SURFACE -> this.variations.v400
    }

val ColorVariantType.v500
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v500
        is ColorVariantType.SURFACE -> this.variations.v500
    }

val ColorVariantType.v600
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v600
        is ColorVariantType.SURFACE -> this.variations.v600
    }

val ColorVariantType.v700
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v700
        is ColorVariantType.SURFACE -> this.variations.v700
    }

val ColorVariantType.v800
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v800
        is ColorVariantType.SURFACE -> this.variations.v800
    }

val ColorVariantType.v900
    get() = when (this) {
        is ColorVariantType.THEME -> this.variations.v900
        is ColorVariantType.SURFACE -> this.variations.v900
    }


// Extension function to convert Triple to Color Int
fun Triple<Float, Float, Float>.hslTripleToColorInt(): Int {
    val hslArray = floatArrayOf(this.first, this.second, this.third)
    val colorInt = ColorUtils.HSLToColor(hslArray)
    // Masking to the low 24 bits and parsing "#RRGGBB" returns the same RGB with alpha forced to
    // 0xFF. For example, 0xFF336699 goes to "#336699" and back to 0xFF336699.
    return android.graphics.Color.parseColor(
        "#%06X".format(
            (0xFFFFFF and colorInt)
        )
    )
}

fun Int.toColorHSLTriple(): Triple<Float, Float, Float> {
    val hsl = FloatArray(3)
    // Gives hue in 0–360 and saturation and lightness in 0–1, the ranges the generators above
    // expect.
    ColorUtils.colorToHSL(this, hsl)
    return Triple(hsl[0], hsl[1], hsl[2])
}

fun Int.toSurfaceColorVariations(): List<Int> {
    // Returns 11 colors, in the order the matching generator produces them.
    return this.toColorHSLTriple().generateSurfaceColorVariations().map { it.hslTripleToColorInt() }
}

fun Int.toThemeColorVariations(): List<Int> {
    return this.toColorHSLTriple().generateThemeColorVariations().map { it.hslTripleToColorInt() }
}
