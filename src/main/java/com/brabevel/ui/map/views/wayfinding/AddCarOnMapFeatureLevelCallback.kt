/*
 * Receives a level lookup result and keeps only the level on the sheet; the building, site and
 * error are ignored, so a null level overwrites whatever level was stored before.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.models.PTRBaseError

internal class AddCarOnMapFeatureLevelCallback(
    private val sheet: MarkMyCarBottomSheet
) : Function4<Level?, Building?, Site?, PTRBaseError?, Unit> {

    override fun invoke(level: Level?, building: Building?, site: Site?, error: PTRBaseError?) {
        sheet.featureLevel = level
    }
}
