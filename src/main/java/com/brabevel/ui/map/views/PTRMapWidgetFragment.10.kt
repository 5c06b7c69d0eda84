package com.brabevel.ui.map.views

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.R
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.views.helper_views.PTRFragment
import kotlinx.coroutines.launch

class PTRMapWidgetFragment : PTRFragment() {

    private var coordinator: MapWidgetCoordinator? = null

    private fun onExitClicked(view: View) {
        // Does nothing when the binding is gone.
        val exitBtn = mapWidgetBinding?.exitBtn ?: return
        advertise { listener -> listener.onExitButtonClicked(this, exitBtn) }
    }

    private fun setupCoordinator() {
        coordinator = MapWidgetCoordinator(
            mapWidgetViewModel,
            poiDetailsViewModel,
            levelSelectorViewModel,
            wayfindingViewModel,
            routeSummaryRefactoredViewModel,
            markMyCarViewModel,
            staticWayfindingSetupViewModel
        )

        // viewLifecycleOwner throws when the fragment has no view, so setup must run while the
        // view exists.
        lifecycleScope.launch {
            // Each collector gets its own launch because collecting suspends until cancelled, so a
            // second call in the same block would never start. Tied to the view lifecycle,
            // collection stops when the view is destroyed and starts again with a new view.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                coordinator?.collectMapWidgetEvents(this@PTRMapWidgetFragment)
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                coordinator?.collectPoiDetailsEvents(this@PTRMapWidgetFragment)
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                coordinator?.collectLevelSelectorEvents(this@PTRMapWidgetFragment)
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                coordinator?.collectWayfindingEvents(this@PTRMapWidgetFragment)
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                coordinator?.collectRouteSummaryEvents(this@PTRMapWidgetFragment)
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                coordinator?.collectMarkMyCarEvents(this@PTRMapWidgetFragment)
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                coordinator?.collectStaticWayfindingSetupEvents(this@PTRMapWidgetFragment)
            }
        }

        /** Restores the previously marked car from Pointr with a localized title **/
        val oldCar = pointr?.myCarFeature

        if (oldCar != null) {

            // With no context the stored car keeps its old type, but it is still drawn and
            // reported below.
            context?.let { context ->
                val feature = PTRFeature(
                    externalIdentifier = oldCar.externalIdentifier,
                    type = context.getString(R.string.mark_my_car_title_str),
                    typeCode = oldCar.typeCode,
                    geometry = oldCar.geometry,
                    position = oldCar.position,
                    attributes = oldCar.attributes.toMutableMap().apply {
                        // toMutableMap copies, so the stored car's attributes are not changed in
                        // place.
                        put(
                            "mark_my_car_title",
                            context.getString(R.string.mark_my_car_title_str)
                        )
                    }
                )
                Pointr.getPointr()?.myCarFeature = feature
            }

            mapWidgetBinding?.markMyCarSheet?.addCarOnMap()
            coordinator?.setExistingCar()

        }

        lifecycleScope.launch {
            // This follows the fragment's own lifecycle, unlike the collectors above, so it keeps
            // running when the view is recreated.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                coordinator?.collectFragmentEvents(this@PTRMapWidgetFragment)
            }
        }
    }


    /**
     * All three checks must pass; the first one that fails is logged.
     */
    private fun shouldShowRateDialog(): Boolean {
        if (isRateExperienceMade) {
            Plog.v("Rated before")
            return false
        }
        if (!isAnalyticsEnabled()) {
            Plog.v("Analytics is not enabled")
            return false
        }
        if (!isRatingPopupEnabled) {
            Plog.v("Pop up is not enabled")
            return false
        }
        return true
    }

}
