package com.brabevel.ui.map.views

/**
 * Empty action callback for show building error handling.
 */
internal object ShowBuildingEmptyAction : () -> Unit {
    /**
     * Used as the building stage action, so that action does nothing.
     */
    override fun invoke() = Unit
}
