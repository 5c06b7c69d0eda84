/*
 * Gives each feature a selected image name held in a weak map, falling back to a default when
 * unset.
 */
package com.brabevel.ui.util.extensions

import com.brabevel.core.geojson.PTRFeature
import java.util.WeakHashMap

private val selectedImageNameMap = WeakHashMap<PTRFeature, String>()

var PTRFeature.selectedImageName: String
    get() {
        return selectedImageNameMap[this] ?: "image_selected_ptr"
    }
    set(value) {
        selectedImageNameMap[this] = value
    }
