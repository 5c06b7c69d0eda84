/*
 * Runs as a completion callback that clears every highlight on the map and then highlights the
 * route destination and source, each with its own selected image name.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewState
import com.brabevel.ui.util.extensions.selectedImageName

/**
* Highlights the source and destination features on the map.
*/
internal class RouteFeaturesHighlighter(
    private val newState: StaticWayfindingSetupViewState,
    private val view: StaticWayfindingSetupView,
    private val fragment: PTRMapWidgetFragment,
    private val from: PTRFeature
) : (PTRBaseError?) -> Unit {
    override fun invoke(error: PTRBaseError?) {
        // The destination is read from the state when the callback runs, while the source was
        // captured when the callback was built.
        val to = newState.to
        if (to == null) {
            Plog.e("No destination feature is defined")
            return
        }
        // Clearing first leaves only these two features highlighted; if the map fragment is null,
        // nothing is cleared or highlighted.
        fragment.mapFragment?.unhighlightAllFeatures()
        fragment.mapFragment?.let {
            // The image name is set on the feature before highlightFeature receives it.
            to.selectedImageName = "image_selected_ptr"
            it.highlightFeature(to)
        }
        fragment.mapFragment?.let {
            from.selectedImageName = "image_static_source_ptr"
            it.highlightFeature(from)
        }
    }
}
