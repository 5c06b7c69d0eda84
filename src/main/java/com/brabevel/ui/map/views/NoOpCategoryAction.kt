/*
 * A shared action that does nothing; it is passed as the category-stage retry.
 */
package com.brabevel.ui.map.views

internal object NoOpCategoryAction : () -> Unit {
    override fun invoke() = Unit
}
