package com.valsafen.android.internal.util

/**
 * Told when logging is switched on or off for a tag.
 */
interface TagEnabledListener {
    fun onTagEnabled(tag: String)
    fun onTagDisabled(tag: String)
}
