/*
 * Pairs a style JSON URL with a map base URL and derives from them whether the style is legacy and
 * which error, if any, applies.
 */
package com.brabevel.core.management.models

import com.brabevel.core.util.models.error.ErrorCause

data class StyleUrlContainer(
        val styleJsonUrl: String,
        val mapBaseUrl: String
) {
    val isLegacy: Boolean
        get() = mapBaseUrl.isNotBlank()

    val errorCause: ErrorCause?
        get() = when {
            // Only an empty string counts as missing; a string of spaces yields no error.
            styleJsonUrl.isEmpty() -> ErrorCause.NoStyleJsonUrl
            else -> null
        }

    override fun toString(): String {
        return "StyleUrlContainer(\n\tstyleJsonUrl='$styleJsonUrl', \n\tmapBaseUrl='$mapBaseUrl', \n\tisLegacy=$isLegacy, \n\terrorCause=$errorCause\n)"
    }
}
