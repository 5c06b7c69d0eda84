/*
 * Handles the result of a level lookup for a show-level request. When no level comes back, it logs
 * which lookup failed and falls back to showing the whole captured site, with
 * ShowLevelSiteErrorHandler carrying the original error, the building and onComplete. When a level
 * arrives, it shows that level and wraps onComplete in ShowLevelInternalCompletion, which keeps
 * the site, building and level index so a failure can offer a retry of the same request.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError

internal class ShowLevelSiteCallback(
    private val fragment: PTRMapWidgetFragment,
    private val site: Site,
    private val animationType: PTRMapAnimationType,
    private val shouldZoomToLevel: Boolean,
    private val onComplete: (String?) -> Unit,
    private val siteId: PTRIdentifier,
    private val buildingId: PTRIdentifier,
    private val levelIndex: Int
) : (Level?, Building?, Site?, PTRBaseError?) -> Unit {
    /**
     * The parameters are named after their types, so Level and Building here are the passed
     * values, not the classes.
     */
    override fun invoke(
        Level: Level?,
        Building: Building?,
        Site: Site?,
        error: PTRBaseError?
    ) {
        if (Level == null) {
            // A null Building logs "Error fetching building", otherwise "Error fetching level"; a
            // null error prints its cause as null.
            Plog.e("Error fetching ${if (Building == null) "building" else "level"}: ${error?.cause}")
            fragment.showSiteInternal(
                site,
                animationType,
                ShowLevelSiteErrorHandler(
                    fragment,
                    error,
                    Building,
                    onComplete,
                    siteId,
                    animationType
                )
            )
        } else
            fragment.showLevelInternal(
                level = Level,
                animationType = animationType,
                shouldZoomToLevel = shouldZoomToLevel,
                onComplete = ShowLevelInternalCompletion(
                    fragment,
                    onComplete,
                    siteId,
                    buildingId,
                    levelIndex,
                    animationType,
                    shouldZoomToLevel
                )
            )

    }
}
