/*
 * Wraps a native heading-accuracy code as a function object that turns it into an enum each time
 * it is called.
 */
package com.brabevel.core.positioning.model

import com.brabevel.core.util.CppSharedPtr

internal class HeadingAccuracyClassFunction(private val position: CalculatedPosition, private val ptr: CppSharedPtr) : () -> CalculatedPosition.HeadingAccuracyClass {
    override fun invoke(): CalculatedPosition.HeadingAccuracyClass {
        // Only a native value of exactly 1 gives HIGH; 0, negatives and any other code all give
        // LOW.
        return if (position.getHeadingAccuracyClass0(ptr) == 1) CalculatedPosition.HeadingAccuracyClass.HIGH else CalculatedPosition.HeadingAccuracyClass.LOW
    }
}
