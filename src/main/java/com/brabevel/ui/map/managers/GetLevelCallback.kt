/*
 * Resolves a level by index from the result of a building lookup and passes the level, building,
 * site and any error to onComplete. An incoming error is forwarded unchanged. Otherwise the
 * building's levels are searched, and a missing match is logged and reported as
 * NoLevelForBuilding.
 */
package com.brabevel.ui.map.managers

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause

/**
 * Get level callback
 *
 * @param onComplete is called when a site or level is found
 * @param levelIndex is the index for the level to search
 */
internal class GetLevelCallback(
    private val onComplete: (Level?, Building?, Site?, PTRBaseError?) -> Unit,
    private val levelIndex: Int,
): (Building?, Site?, PTRBaseError?) -> Unit {

    override operator fun invoke(building: Building?, site: Site?, e: PTRBaseError?) {
        if (e != null)
            onComplete(null, building, site, e)
        else {
            // A null building or level list also gives null, so it is reported like a missing
            // index. If several levels share the index, the first one wins.
            val level = building?.levels?.firstOrNull{ it.index==levelIndex }
            if (level != null) {
                onComplete(level, building, site, null)
            } else {
                val errorCategory = ErrorCategory.ConfigurationErrors
                val err = ErrorCause.NoLevelForBuilding
                // The requested index is logged so the failure can be traced.
                Plog.e(errorCategory, err, null, levelIndex)
                onComplete(null, building, site, PTRBaseError(err))
            }
        }
    }
}
