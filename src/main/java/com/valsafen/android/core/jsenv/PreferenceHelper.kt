package com.valsafen.android.core.jsenv

/**
 * The player's user preferences.
 */
class PreferenceHelper
