/*
 * Computes the mark-my-car UI state as a pure function of the incoming event and the previous
 * MarkMyCarViewState, returning a copied state rather than mutating the old one. nextState
 * dispatches on each MarkMyCarEvent subtype to pick the sheet layout, remember the layout it came
 * from for GoBack, and refresh the stored car feature, usually by reading
 * Pointr.getPointr()?.myCarFeature at the moment the event is handled. Many branches then ask
 * decideOnMarkMyCarButtonVisibility whether the floating button should show, feeding it the search
 * layout, user position, saved car and whether a sheet, wayfinding or the static wayfinding setup
 * is on screen. The result depends on the order events arrive, since each branch builds on fields
 * written by earlier ones.
 */
package com.brabevel.ui.map.maprefactor.provider

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.wayfinding.WayfindingMode
import com.brabevel.ui.map.maprefactor.model.MarkMyCarDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.model.MarkMyCarEvent
import com.brabevel.ui.map.maprefactor.model.MarkMyCarViewState
import com.brabevel.ui.map.maprefactor.model.toPrettyString
import com.brabevel.ui.map.models.PTRSearchLayoutState

/**
 * Holds no fields of its own, so all state travels in the MarkMyCarViewState passed to and
 * returned from nextState.
 */
internal class MarkMyCarStateProvider : StateProvider<MarkMyCarViewState, MarkMyCarEvent>() {

    /**
     * Each branch returns its own state, so a new event subtype needs a new branch here; fields a
     * branch does not name are carried over unchanged by copy.
     */
    override fun nextState(
        event: MarkMyCarEvent,
        currentState: MarkMyCarViewState
    ): MarkMyCarViewState {
        // Logs every event together with the prettified prior state, so the sequence of
        // transitions can be followed in the log.
        Plog.i("MarkMyCarStateProvider - nextState() - event: ${event} - currentState: ${currentState.toPrettyString()}")
        when (event) {
            is MarkMyCarEvent.CalculationDone -> {
                val error = event.error
                // A failed calculation reopens the car-selection layout with the error message
                // kept in state; a successful one hides the sheet and clears any earlier error.
                // Both end wayfinding and drop the back target, so a GoBack right after falls back
                // to Mark.
                if (error != null) {
                    return currentState.copy(
                        markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.SelectCar,
                        previousMarkMyCarDetailsViewLayoutState = null,
                        isWayfinding = false,
                        error = error.message
                    )
                }
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.Hidden,
                    previousMarkMyCarDetailsViewLayoutState = null,
                    isWayfinding = false,
                    error = null
                )
            }
            is MarkMyCarEvent.MarkMyCarInvokedFromIntegration -> {
                // Opens Mark when no car feature is stored, including when Pointr.getPointr()
                // returns null, and SelectCar otherwise; the button is hidden because a sheet is
                // now on screen.
                return currentState.copy(
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    markMyCarDetailsViewLayoutState =
                        if (Pointr.getPointr()?.myCarFeature == null) MarkMyCarDetailsViewLayoutState.Mark else MarkMyCarDetailsViewLayoutState.SelectCar,
                    feature = Pointr.getPointr()?.myCarFeature,
                    isMarkMyCarBtnVisible = false
                )
            }
            is MarkMyCarEvent.OnCarPinTapped -> {
                // Tapping the pin always goes to SelectCar, whether or not a car is stored, and
                // remembers the prior layout for GoBack.
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.SelectCar,
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    feature = Pointr.getPointr()?.myCarFeature,
                    isMarkMyCarBtnVisible = false
                )
            }
            is MarkMyCarEvent.MarkMyCarBtnClicked -> {
                // Same choice as the integration branch: Mark when no car is stored, SelectCar for
                // an existing one.
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = if (Pointr.getPointr()?.myCarFeature == null) MarkMyCarDetailsViewLayoutState.Mark else MarkMyCarDetailsViewLayoutState.SelectCar,
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    feature = Pointr.getPointr()?.myCarFeature,
                    isMarkMyCarBtnVisible = false
                )
            }
            is MarkMyCarEvent.UserLevelChanged -> {
                // Only the position and button visibility change; the layout stays, but previous
                // is still overwritten with it. A null search layout is treated as Base for the
                // visibility check.
                return currentState.copy(
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    userPosition = event.lastUserPosition,
                    isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                        searchLayoutState = currentState.searchLayoutState ?: PTRSearchLayoutState.Base,
                        userPosition = event.lastUserPosition,
                        savedCarFeature = currentState.feature,
                        isMarkCarSheetVisible = currentState.markMyCarDetailsViewLayoutState != MarkMyCarDetailsViewLayoutState.Hidden,
                        isWayfinding = currentState.isWayfinding,
                        isStaticWayfindingSetupVisible = currentState.isStaticWayfindingSetupVisible
                    )
                )
            }
            is MarkMyCarEvent.SearchLayoutStateChanged -> {
                // Visibility is computed from the new search layout, so entering Category hides
                // the button; the raw event value, which may be null, is what gets stored.
                return currentState.copy(
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                        searchLayoutState = event.searchLayoutState ?: PTRSearchLayoutState.Base,
                        userPosition = currentState.userPosition,
                        savedCarFeature = currentState.feature,
                        isMarkCarSheetVisible = currentState.markMyCarDetailsViewLayoutState != MarkMyCarDetailsViewLayoutState.Hidden,
                        isWayfinding = currentState.isWayfinding,
                        isStaticWayfindingSetupVisible = currentState.isStaticWayfindingSetupVisible
                    ),
                    searchLayoutState = event.searchLayoutState
                )
            }
            is MarkMyCarEvent.ClearRequested -> {
                // Passing isMarkCarSheetVisible = true makes decideOnMarkMyCarButtonVisibility
                // return false at its first check, so the button is hidden here whatever the other
                // arguments are; the same holds for SaveRequested and GoBack.
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.Clear,
                    previousMarkMyCarDetailsViewLayoutState = null,
                    feature = null,
                    isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                        searchLayoutState = currentState.searchLayoutState ?: PTRSearchLayoutState.Base,
                        userPosition = currentState.userPosition,
                        savedCarFeature = currentState.feature,
                        isMarkCarSheetVisible = true,
                        isWayfinding = currentState.isWayfinding,
                        isStaticWayfindingSetupVisible = currentState.isStaticWayfindingSetupVisible
                    )
                )
            }
            is MarkMyCarEvent.Edit -> {
                // Edit takes the stored car from Pointr and hides the button while the edit layout
                // is showing.
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.Edit,
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    feature = Pointr.getPointr()?.myCarFeature,
                    isMarkMyCarBtnVisible = false
                )
            }
            is MarkMyCarEvent.Navigate -> {
                // Only the layout and the wayfinding flag change; isMarkMyCarBtnVisible keeps its
                // old value because no visibility check runs here.
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.Navigating,
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    isWayfinding = true
                )
            }
            is MarkMyCarEvent.SaveRequested -> {
                // The feature is re-read at save time, so it reflects what Pointr holds now rather
                // than the copy already in state.
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.SaveRequested,
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    feature = Pointr.getPointr()?.myCarFeature,
                    isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                        searchLayoutState = currentState.searchLayoutState ?: PTRSearchLayoutState.Base,
                        userPosition = currentState.userPosition,
                        savedCarFeature = currentState.feature,
                        isMarkCarSheetVisible = true,
                        isWayfinding = currentState.isWayfinding,
                        isStaticWayfindingSetupVisible = currentState.isStaticWayfindingSetupVisible
                    )
                )
            }
            is MarkMyCarEvent.GoBack -> {
                // A null back target means GoBack arrived with no earlier layout recorded, for
                // example right after CalculationDone, Close, ClearRequested or a non-edit Cancel,
                // which all set it to null.
                if (currentState.previousMarkMyCarDetailsViewLayoutState == null) {
                    Plog.w("Something went wrong with MMC states - previous state cannot be null when going back from location far away popup!")
                    Plog.w("Current state: $currentState")
                }

                // Falls back to the Mark layout when nothing was recorded.
                val previousMarkState =
                    currentState.previousMarkMyCarDetailsViewLayoutState ?: MarkMyCarDetailsViewLayoutState.Mark
                // The back target is set to the restored layout itself, so a second GoBack in a
                // row keeps the same layout instead of walking further back.
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = previousMarkState,
                    isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                        searchLayoutState = currentState.searchLayoutState ?: PTRSearchLayoutState.Base,
                        userPosition = currentState.userPosition,
                        savedCarFeature = currentState.feature,
                        isMarkCarSheetVisible = true,
                        isWayfinding = currentState.isWayfinding,
                        isStaticWayfindingSetupVisible = currentState.isStaticWayfindingSetupVisible
                    ),
                    previousMarkMyCarDetailsViewLayoutState = previousMarkState,
                    feature = Pointr.getPointr()?.myCarFeature,
                )
            }
            is MarkMyCarEvent.Select -> {
                // isAccessible is true only when the wayfinding manager reports ACCESSIBLE mode; a
                // null Pointr or manager compares as false.
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.SelectCar,
                    feature = Pointr.getPointr()?.myCarFeature,
                    isAccessible = Pointr.getPointr()?.wayfindingManager?.currentMode == WayfindingMode.ACCESSIBLE,
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    isMarkMyCarBtnVisible = false
                )
            }
            is MarkMyCarEvent.WayfindingStarted -> {
                // isWayfinding = true is passed to the check, so the button is always hidden while
                // wayfinding runs; the layout itself is left as it was.
                return currentState.copy(
                    isWayfinding = true,
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                        searchLayoutState = currentState.searchLayoutState ?: PTRSearchLayoutState.Base,
                        userPosition = currentState.userPosition,
                        savedCarFeature = currentState.feature,
                        isMarkCarSheetVisible = false,
                        isWayfinding = true,
                        isStaticWayfindingSetupVisible = currentState.isStaticWayfindingSetupVisible
                    )
                )
            }
            is MarkMyCarEvent.WayfindingCompleted -> {
                // On arrival everything resets: sheet hidden, wayfinding and static setup off,
                // back target dropped. With all blockers false, the button shows if the search
                // layout is not Category and either a car is saved, the user is on a site without
                // a level, or the user is on a parking level.
                return if (event.didArrive) {
                    currentState.copy(
                        isWayfinding = false,
                        isStaticWayfindingSetupVisible = false,
                        isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                            searchLayoutState = currentState.searchLayoutState ?: PTRSearchLayoutState.Base,
                            userPosition = currentState.userPosition,
                            savedCarFeature = currentState.feature,
                            isMarkCarSheetVisible = false,
                            isWayfinding = false,
                            isStaticWayfindingSetupVisible = false
                        ),
                        markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.Hidden,
                        feature = Pointr.getPointr()?.myCarFeature,
                        previousMarkMyCarDetailsViewLayoutState = null,
                    )
                } else {
                    // When the route began from the car sheet, an unfinished route reopens
                    // SelectCar, which also hides the button because the sheet then counts as
                    // visible.
                    val newMarkMyCarUiState = if (event.didOriginateFromMarkCar) {
                        MarkMyCarDetailsViewLayoutState.SelectCar
                    } else {
                        MarkMyCarDetailsViewLayoutState.Hidden
                    }

                    currentState.copy(
                        isWayfinding = false,
                        isStaticWayfindingSetupVisible = false,
                        isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                            searchLayoutState = currentState.searchLayoutState ?: PTRSearchLayoutState.Base,
                            userPosition = currentState.userPosition,
                            savedCarFeature = currentState.feature,
                            isMarkCarSheetVisible = (newMarkMyCarUiState != MarkMyCarDetailsViewLayoutState.Hidden),
                            isWayfinding = false,
                            isStaticWayfindingSetupVisible = currentState.isStaticWayfindingSetupVisible
                        ),
                        markMyCarDetailsViewLayoutState = newMarkMyCarUiState,
                        feature = Pointr.getPointr()?.myCarFeature,
                        previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    )
                }
            }
            is MarkMyCarEvent.Cancel -> {
                // Cancelling an edit returns to SelectCar and leaves button visibility as it was;
                // any other cancel hides the sheet and recomputes visibility.
                return if (event.isEditMode) {
                    currentState.copy(
                        markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.SelectCar,
                        previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                        feature = Pointr.getPointr()?.myCarFeature
                    )
                } else {
                    currentState.copy(
                        markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.Hidden,
                        previousMarkMyCarDetailsViewLayoutState = null,
                        isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                            searchLayoutState = currentState.searchLayoutState ?: PTRSearchLayoutState.Base,
                            userPosition = currentState.userPosition,
                            savedCarFeature = currentState.feature,
                            isMarkCarSheetVisible = false,
                            isWayfinding = currentState.isWayfinding,
                            isStaticWayfindingSetupVisible = currentState.isStaticWayfindingSetupVisible
                        ),
                        feature = Pointr.getPointr()?.myCarFeature,
                    )
                }
            }
            is MarkMyCarEvent.Close -> {
                // Close takes the car from the event instead of Pointr and uses that same value
                // for the visibility check, so a saved car shows the button when nothing else
                // blocks it.
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.Hidden,
                    previousMarkMyCarDetailsViewLayoutState = null,
                    feature = event.savedCarFeature,
                    isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                        searchLayoutState = currentState.searchLayoutState ?: PTRSearchLayoutState.Base,
                        userPosition = currentState.userPosition,
                        savedCarFeature = event.savedCarFeature,
                        isMarkCarSheetVisible = false,
                        isWayfinding = currentState.isWayfinding,
                        isStaticWayfindingSetupVisible = currentState.isStaticWayfindingSetupVisible
                    ),
                )
            }
            is MarkMyCarEvent.Mark -> {
                // Forces the Mark layout even when a car is already stored.
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = MarkMyCarDetailsViewLayoutState.Mark,
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    feature = Pointr.getPointr()?.myCarFeature,
                    isMarkMyCarBtnVisible = false
                )
            }
            is MarkMyCarEvent.Reset -> {
                // Builds a fresh state instead of copying, so every field not named here takes the
                // constructor's default; only position, saved car and accessibility survive, and
                // the search layout returns to Base.
                return MarkMyCarViewState(
                    userPosition = currentState.userPosition,
                    searchLayoutState = PTRSearchLayoutState.Base,
                    feature = currentState.feature,
                    isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                        searchLayoutState = PTRSearchLayoutState.Base,
                        userPosition = currentState.userPosition,
                        savedCarFeature = currentState.feature,
                        isMarkCarSheetVisible = false,
                        isWayfinding = false,
                        isStaticWayfindingSetupVisible = false
                    ),
                    isAccessible = currentState.isAccessible
                )
            }
            is MarkMyCarEvent.ReadyToCalculateVisibilityChanged -> {
                // While the static wayfinding setup is visible, the sheet is hidden; when the
                // setup goes away, the current layout is kept rather than restored from previous.
                val newMarkMyCarState = if (event.isVisible) {
                    MarkMyCarDetailsViewLayoutState.Hidden
                } else {
                    currentState.markMyCarDetailsViewLayoutState
                }
                return currentState.copy(
                    markMyCarDetailsViewLayoutState = newMarkMyCarState,
                    previousMarkMyCarDetailsViewLayoutState = currentState.markMyCarDetailsViewLayoutState,
                    isStaticWayfindingSetupVisible = event.isVisible,
                    isMarkMyCarBtnVisible = decideOnMarkMyCarButtonVisibility(
                        searchLayoutState = currentState.searchLayoutState ?: PTRSearchLayoutState.Base,
                        userPosition = currentState.userPosition,
                        savedCarFeature = currentState.feature,
                        isMarkCarSheetVisible = (newMarkMyCarState != MarkMyCarDetailsViewLayoutState.Hidden),
                        isWayfinding = currentState.isWayfinding,
                        isStaticWayfindingSetupVisible = event.isVisible
                    )
                )
            }
            is MarkMyCarEvent.SetExistingCar -> {
                // Sets the button visible directly without calling
                // decideOnMarkMyCarButtonVisibility, so a Category search or an open sheet does
                // not hide it here.
                return currentState.copy(
                    feature = Pointr.getPointr()?.myCarFeature,
                    isMarkMyCarBtnVisible = true
                )
            }
        }
    }

    /**
     * The blockers are checked first, and any one of them hides the button; after that a saved car
     * shows it, and otherwise the user's position decides. Example: search Base, no sheet, no
     * wayfinding, no car, and a position with a site but a null level gives true; a null position
     * gives false.
     */
    fun decideOnMarkMyCarButtonVisibility(
        searchLayoutState: PTRSearchLayoutState,
        userPosition: CalculatedPosition?,
        savedCarFeature: PTRFeature?,
        isMarkCarSheetVisible: Boolean,
        isWayfinding: Boolean,
        isStaticWayfindingSetupVisible: Boolean
    ): Boolean {
        if (searchLayoutState == PTRSearchLayoutState.Category ||
            isMarkCarSheetVisible || isWayfinding || isStaticWayfindingSetupVisible) {
            Plog.v("Hiding markCarBtn")
            return false
        }

        // If a car is already marked, display MarkMyCar btn
        if (savedCarFeature != null) {
            Plog.v("A car is already marked. Show 'Mark My Car' button.")
            return true
        }

        // If the user is located on a site but not on a level, display MarkMyCar btn
        val isLocationLevelRestricted = userPosition?.level == null && userPosition?.site != null

        // Upon enter/moving to a parking level, display MarkMyCar btn
        val isParkingLevel = userPosition?.level?.isParkingLevel() ?: false
        // A null position makes both flags false, since its site and level both read as null
        // through the safe calls.
        return (isLocationLevelRestricted || isParkingLevel)
    }
}
