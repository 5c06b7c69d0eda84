/*
 * No-op action; it is passed as the level-stage retry, so retrying does nothing.
 */
package com.brabevel.ui.map.views

object ShowLevelEmptyAction: () -> Unit {
    override fun invoke() = Unit
}
