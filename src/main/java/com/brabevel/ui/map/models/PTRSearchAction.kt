package com.brabevel.ui.map.models

/**
 *
 * PTRSearchAction Enum contains four values that represent what actions user can perform on details within a search adapter
 * @see PTRSearchAction.ShowPoiDetail
 * @see PTRSearchAction.NavigateToPoi
 * @see PTRSearchAction.FocusOnPoi
 * @see PTRSearchAction.FocusOnPoiTilted
 *
 */
enum class PTRSearchAction {

    /**
    Show detail view action.
     */
    ShowPoiDetail,

    /**
    Routing action.
     */
    NavigateToPoi,

    /**
    Focus on poi action.
     */
    FocusOnPoi,

    /**
    Focus on poi tilted action.
     */
    FocusOnPoiTilted
}
