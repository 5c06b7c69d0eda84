/*
 * Reports whether a calculated position carries a real heading, treating the INVALID_FLOAT
 * sentinel as no heading.
 */
package com.brabevel.core

import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositioningTypes

internal class HeadingValidCheck(private val position: CalculatedPosition): () -> Boolean {

    override fun invoke(): Boolean {
        return position.heading != PositioningTypes.INVALID_FLOAT
    }
}
