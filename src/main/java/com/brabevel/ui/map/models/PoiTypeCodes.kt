/*
 * Process-wide mutable cache mapping a string key to a set of strings.
 */
package com.brabevel.ui.map.models

internal object PoiTypeCodes {

    var cache = mutableMapOf<String, Set<String>>()
}
