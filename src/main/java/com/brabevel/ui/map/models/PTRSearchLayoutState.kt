package com.brabevel.ui.map.models

/**
 *
 * PTRSearchLayoutState enum class defines four layout states the PointrView can get into.
 *
 */
enum class PTRSearchLayoutState {
    /**
     Describes in the indoor mode when search is not active
     */
    Base,
    /**
     Search text field visible
     */
    Search,
    /**
     Category buttons visible
     */
    Categories,
    /**
     Specific category component visible.
     */
    Category
}
