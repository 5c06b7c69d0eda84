package com.brabevel.ui.map.views

/**
 * Action performed after the level selector is collapsed.
 */
internal class LevelSelectorCollapsedAction(
    private val fragment: PTRMapWidgetFragment
) : () -> Unit {
    override fun invoke() {
        // Nothing happens when the fragment has no coordinator.
        fragment.coordinator?.onLevelSelectorCollapsed()
    }
}
