/*
 * Formats review counts compactly. Negatives show the locale's infinity symbol, counts under
 * 10,000 use this NumberFormat, 12345 gives "12.3k", and 2,500,000 gives "2.5m".
 */
package com.brabevel.core.util.extensions

import java.text.DecimalFormatSymbols
import java.text.NumberFormat

fun NumberFormat.formatReviewNumber(reviewCount: Long): String {
    return when {
        reviewCount < 0 -> DecimalFormatSymbols.getInstance().infinity
        reviewCount < 10_000 -> format(reviewCount.toDouble())
        reviewCount < 1_000_000 -> String.format("%.1fk", reviewCount / 1_000.0)
        reviewCount / 1_000_000.0 < Double.MAX_VALUE -> String.format("%.1fm", reviewCount / 1_000_000.0)
        else -> String.format("%.1fm", Double.MAX_VALUE)
    }
}
