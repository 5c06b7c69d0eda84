/*
 * Holds a track's presentation link, base path, qualities and the URL patterns its qualities fill.
 */
package com.valsafen.android.internal.hesp

import com.valsafen.android.internal.hesp3.HespPresentation

interface Track {
    var parent: HespPresentation
    val baseUrl: String?
    val label: String?
    val qualities: List<Quality>
    val continuationPattern: String
    val initializationPattern: String
}
