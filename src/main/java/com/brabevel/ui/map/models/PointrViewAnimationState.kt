/*
 * Tracks whether a view is showing, hiding or in no defined animation state.
 */
package com.brabevel.ui.map.models

enum class PointrViewAnimationState { UNDEFINED, ANIM_STATE_SHOWING, ANIM_STATE_HIDING }
