package com.valsafen.android.api.cast.chromecast

/**
 * An error met while casting.
 */
interface CastError
