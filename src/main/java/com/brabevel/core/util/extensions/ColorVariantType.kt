package com.brabevel.core.util.extensions

import com.brabevel.core.util.ColorVariant

/**
 * Each subtype builds its eleven variations once, at construction. THEME and SURFACE differ only
 * in the lightness scale used.
 */
sealed class ColorVariantType {
    /**
     * Generates surface color variations for a given base color.
     *
     * @param color The base color as an Int.
     */
    class SURFACE(
        color: Int
    ) : ColorVariantType() {
        val variations = ColorVariant(
            color.toColorHSLTriple().generateSurfaceColorVariations().map { it.hslTripleToColorInt() }
        )
    }

    /**
     * Generates theme color variations for a given base color.
     *
     * @param color The base color as an Int.
     */
    class THEME(
        color: Int
    ) : ColorVariantType() {
        val variations = ColorVariant(
            color.toColorHSLTriple().generateThemeColorVariations().map { it.hslTripleToColorInt() }
        )
    }
}
