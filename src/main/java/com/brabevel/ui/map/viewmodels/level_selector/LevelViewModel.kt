/*
 * Wraps a level for the level selector with flags for whether it is the user's level and whether
 * it is selected, and compares instances by level, derived name and both flags.
 */
package com.brabevel.ui.map.viewmodels.level_selector

import com.brabevel.core.management.models.Level

data class LevelViewModel(
        val level: Level,
        var isUserLevel: Boolean,
        var isSelected: Boolean
) {
    val name = level.shortName

    // Equality also takes the level's short name into account
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as LevelViewModel
        if (level != other.level) return false
        if (name != other.name) return false
        if (isUserLevel != other.isUserLevel) return false
        return isSelected == other.isSelected
    }

    /**
     * The hash mixes the same four values equals compares, so both flags are part of it, and
     * changing either while the instance sits in a hash-based collection leaves it under a stale
     * hash.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + isUserLevel.hashCode()
        result = 31 * result + isSelected.hashCode()
        return result
    }
}
