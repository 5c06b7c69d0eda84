/*
 * Builds a one-line debug description of a mark-my-car state, and fixes the Java class name that
 * holds the extension.
 */
@file:JvmName("MarkMyCarViewStateKt")

package com.brabevel.ui.map.maprefactor.model

/**
 * Null parts print as null, so a missing position shows as null@null.
 */
internal fun MarkMyCarViewState.toPrettyString(): String = "MarkMyCarDetailsViewLayoutState: $markMyCarDetailsViewLayoutState - " +
        "Prev: $previousMarkMyCarDetailsViewLayoutState - feature: ${this.feature?.name} - isBtnVisible: $isMarkMyCarBtnVisible - " +
        "userPosition: ${this.userPosition?.levelIndex}@${userPosition?.building?.name} - " +
        "searchLayoutState: ${searchLayoutState?.name}" + "- isWayfinding: $isWayfinding"
