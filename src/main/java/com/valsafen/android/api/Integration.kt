package com.valsafen.android.api

/**
 * An integration added to a player (ads, casting, analytics, ...), known by its [type].
 */
interface Integration {
    val type: IntegrationType
}
