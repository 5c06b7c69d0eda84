/*
 * Listener action that passes a POI details view, its rich model, the navigation flag and the
 * event origin to POI details listeners, so they set the model and show it.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener
import com.brabevel.ui.map.views.poi.PoiDetailsView

internal class SetRichModelAndShowAction(private val view: PoiDetailsView,
                                         private val richModel: PoiDetailsModel,
                                         private val isFromNavigation: Boolean,
                                         private val origin: PTRPoiEventOrigin) : (PTRListener) -> Unit {
    /**
     * Listeners that are not POI details listeners fail the safe cast and are left untouched.
     */
    override fun invoke(p1: PTRListener) {
        (p1 as? PoiDetailsEventsListener)?.setModelAndShowWithOrigin(view, richModel, isFromNavigation, origin)
    }

}
