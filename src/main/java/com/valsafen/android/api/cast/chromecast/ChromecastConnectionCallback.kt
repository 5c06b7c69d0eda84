package com.valsafen.android.api.cast.chromecast

/**
 * Told about the connection of a player to a Chromecast session.
 */
interface ChromecastConnectionCallback
