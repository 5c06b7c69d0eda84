/*
 * Holds two observable states for the map widget: the widget state, which is replaced as a whole,
 * and the location source type, which is derived from each calculated position.
 */
package com.brabevel.ui.map.maprefactor.viewmodel

import androidx.lifecycle.ViewModel
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.maprefactor.model.LocationSourceType
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class MapWidgetViewModel: ViewModel() {
    private val _widgetState = MutableStateFlow(value = MapWidgetState.baseState)
    val widgetState: StateFlow<MapWidgetState> = _widgetState

    private val _locationSourceTypeState = MutableStateFlow(LocationSourceType.Unknown)
    val locationSourceTypeState: StateFlow<LocationSourceType> = _locationSourceTypeState

    fun updateLocationSourceType(position: CalculatedPosition?) {
        // A null, invalid or UNKNOWN position resets the source type to Unknown.
        if (position == null || !position.isValid() || position.type == CalculatedPosition.PositionType.UNKNOWN) {
            _locationSourceTypeState.update { LocationSourceType.Unknown }
            return
        }

        // Indoor positions map to BLE and outdoor positions to GPS. Any other position type leaves
        // the last source type unchanged.
        when (position.type) {
            CalculatedPosition.PositionType.INDOOR -> {
                _locationSourceTypeState.update { LocationSourceType.BLE }
            }
            CalculatedPosition.PositionType.OUTDOOR -> {
                _locationSourceTypeState.update { LocationSourceType.GPS }
            }
            else -> {}
        }
    }

    fun updateWidgetState(newState: MapWidgetState) {
        _widgetState.value = newState
    }
}
