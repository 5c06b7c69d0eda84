/*
 * Internal stage values, whose ordinals follow declaration order from Site to Category.
 */
package com.brabevel.core.util.models

internal enum class SHOW_API_STAGES {
    Site,
    Building,
    Level,
    Poi,
    Category
}
