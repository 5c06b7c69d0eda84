/*
 * Names the source of a location reading; Unknown covers no identified source.
 */
package com.brabevel.ui.map.maprefactor.model

enum class LocationSourceType { Unknown, GPS, BLE }
