package com.valsafen.android.api.pip

/**
 * How the player behaves in picture-in-picture mode.
 */
class PipConfiguration
