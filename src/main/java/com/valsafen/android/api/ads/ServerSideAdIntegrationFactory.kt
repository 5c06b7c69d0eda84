package com.valsafen.android.api.ads

/**
 * Builds the handler of a server-side ad integration around the controller the player gives it.
 */
fun interface ServerSideAdIntegrationFactory {
    fun build(controller: ServerSideAdIntegrationController): ServerSideAdIntegrationHandler
}
