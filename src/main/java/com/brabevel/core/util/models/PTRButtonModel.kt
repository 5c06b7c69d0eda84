/*
 * Pairs a button's Int text with an optional click action.
 */
package com.brabevel.core.util.models

data class PTRButtonModel(
    val buttonText: Int,
    val action: (() -> Unit)? = null
)
