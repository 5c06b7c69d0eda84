package com.brabevel.ui.map.views

/**
 * Follows the location source type of the widget's view model and shows it in the banner.
 */
internal suspend fun PTRMapWidgetFragment.observeLocationSourceType() = collectLocationSourceType()
