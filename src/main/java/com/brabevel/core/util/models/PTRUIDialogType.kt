/*
 * Dialog layout: classic, or a step list of Int values.
 */
package com.brabevel.core.util.models

sealed class PTRUIDialogType {
    object Classic : PTRUIDialogType()

    class Step(val steps: List<Int>) : PTRUIDialogType()
}
