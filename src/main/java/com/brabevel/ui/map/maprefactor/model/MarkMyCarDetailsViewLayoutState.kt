/*
 * Lists the fixed set of layout modes for the mark-my-car details view. Each mode is a stateless
 * data object, so a when over the sealed class needs no else branch, and toString gives the bare
 * name.
 */
package com.brabevel.ui.map.maprefactor.model

sealed class MarkMyCarDetailsViewLayoutState() {

    data object Hidden : MarkMyCarDetailsViewLayoutState()
    data object Mark : MarkMyCarDetailsViewLayoutState()
    data object Navigating : MarkMyCarDetailsViewLayoutState()
    data object Clear : MarkMyCarDetailsViewLayoutState()
    data object SelectCar : MarkMyCarDetailsViewLayoutState()
    data object Edit : MarkMyCarDetailsViewLayoutState()
    data object SaveRequested : MarkMyCarDetailsViewLayoutState()

}
