/*
 * Converts the native position-type code of a calculated position into the PositionType enum each
 * time it is invoked.
 */
package com.brabevel.core.positioning.model

import com.brabevel.core.util.CppSharedPtr

internal class PositionTypeFunction(private val position: CalculatedPosition, private val ptr: CppSharedPtr) : () -> CalculatedPosition.PositionType {
    override fun invoke(): CalculatedPosition.PositionType {
        // Codes 1, 2 and 3 map to OUTDOOR, TRANSITION and INDOOR; 0, negatives and any other code
        // give UNKNOWN.
        return when (position.getType0(ptr)) {
            1 -> {
                CalculatedPosition.PositionType.OUTDOOR
            }
            2 -> {
                CalculatedPosition.PositionType.TRANSITION
            }
            3 -> {
                CalculatedPosition.PositionType.INDOOR
            }
            else -> {
                CalculatedPosition.PositionType.UNKNOWN
            }
        }
    }
}
