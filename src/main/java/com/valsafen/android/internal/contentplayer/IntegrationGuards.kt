@file:JvmName("IntegrationGuards")

package com.valsafen.android.internal.contentplayer

/**
 * Always throws and never returns, so it can stand in any expression.
 */
fun throwIntegrationsShouldBeHandledAboveBasePlayer(): Nothing {
    throw NotImplementedError("Integrations should be handled above the BasePlayer")
}
