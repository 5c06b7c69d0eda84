package com.valsafen.android.internal.ads

import kotlinx.coroutines.Dispatchers

import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.Ads
import com.valsafen.android.api.ads.Omid
import com.valsafen.android.api.ads.ServerSideAdIntegrationFactory
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.ads.AdEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.internal.ads2.CustomServerSideAdIntegration
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.flow.ThreadUtil
import com.valsafen.android.internal.omid.OmidImpl
import com.valsafen.android.internal.player.ContentPlayerErrorDispatcher
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.adevents.AdErrorEvent

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementation of the Ads API combining server-side ad controllers and client-side ad integrations.
 */
class AdsImpl :
    EventDispatcherImpl<AdEvent<*>>(),
    Ads {
    private val omid = OmidImpl()
    private val adsIntegrations = ArrayList<AdsIntegration>()
    private val adIntegrationByType = LinkedHashMap<IntegrationType, AdsIntegration>()
    internal val ssaiControllers = ArrayList<CustomServerSideAdIntegration>()
    lateinit var errorDispatcher: ContentPlayerErrorDispatcher

    private val scope = CoroutineScope(Dispatchers.Main)

    override fun getScheduledAds(): List<Ad> {
        val scheduledAds = ArrayList<Ad>()
        ssaiControllers.forEach { controller ->
            scheduledAds.addAll(controller.scheduledAds)
        }
        // Server-side ads come before client-side ones in the returned list.
        val scheduledClientSideAds = ArrayList<Ad>()
        adsIntegrations.forEach { integration ->
            scheduledClientSideAds.addAll(integration.scheduledAds)
        }
        return scheduledAds + scheduledClientSideAds
    }

    override fun getCurrentAds(): List<Ad> {
        var currentAds = ArrayList<Ad>()

        // Try to get current ads of SSAI controllers first
        ssaiControllers.forEach { controller ->
            currentAds.addAll(controller.currentAds)
        }

        // If current ads from SSAI controllers is empty, try to get current ads of CSAI integrations
        if (currentAds.isEmpty()) {
            currentAds = ArrayList()
            adsIntegrations.forEach { integration ->
                currentAds.addAll(integration.currentAds)
            }
        }

        return currentAds
    }

    /**
     * The first non-null break wins, with server-side controllers taking precedence.
     */
    override fun getCurrentAdBreak(): AdBreak? {
        // First check SSAI controllers
        ssaiControllers.forEach { controller ->
            controller.getCurrentAdBreak()?.let { return it }
        }

        // If no current ad break from SSAI controllers, check CSAI integrations
        adsIntegrations.forEach { integration ->
            integration.currentAdBreak?.let { return it }
        }

        return null
    }

    override fun isPlaying(): Boolean {
        // First check SSAI controllers
        if (ssaiControllers.any { controller -> controller.isAdPlaying }) {
            return true
        }

        // Then check CSAI integrations
        return adsIntegrations.any { integration -> integration.isAdPlaying }
    }

    override fun getOmid(): Omid = omid

    override fun skip() {
        ThreadUtil.assertMainThread()
        ssaiControllers.forEach { it.skip() }
        adsIntegrations.forEach { it.skip() }
    }

    override fun schedule(adDescription: AdDescription) {
        ThreadUtil.assertMainThread()
        adsIntegrations.forEach { integration ->
            integration.schedule(adDescription)
        }
    }

    /***
     * Registers an SSAI ad controller.
     */
    override fun registerServerSideIntegration(integrationId: String, integrationFactory: ServerSideAdIntegrationFactory) {
        try {
            // The handler is built and errorDispatcher read before the controller is added. If
            // either throws, the controller is never registered, and the failure is reported as an
            // AdErrorEvent instead.
            val integration = CustomServerSideAdIntegration(integrationId)
            integration.handler = integrationFactory.build(integration)
            integration.errorDispatcher = errorDispatcher
            ssaiControllers.add(integration)
            // Controller events are re-dispatched to this object's listeners.
            integration.addAllEventListener(object : EventListener<AdEvent<*>> {
                override fun handleEvent(event: AdEvent<*>) {
                    dispatchEvent(event)
                }
            })
        }
        catch(error: Throwable) {
            dispatchEvent(
                AdErrorEvent(
                    Date(),
                    null,
                    "Failed to register server-side ad integration \"$integrationId\": ${error.message}"
                )
            )
        }
    }

    /**
     * Runs the given suspended function on the coroutine scope and return the result via a callback.
     */
    fun <T> runWithCallback(callback: ResultCallback<T>, block: suspend CoroutineScope.() -> T) {
        // The block runs on the scope, and the callback is then invoked on the Dispatchers.Main context.
        scope.launch {
            val result = block()
            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }

    fun reset(callback: ResultCallback<Unit>) {
        // Without controllers, the callback is invoked synchronously with null.
        if (ssaiControllers.isEmpty()) {
            // No SSAI controllers installed.
            callback.onResult(null)
            return
        }
        runWithCallback(callback) {
            ssaiControllers.forEach { controller -> controller.resetSource() }
        }
    }

    fun addIntegration(integration: AdsIntegration) {
        adsIntegrations.add(integration)
        // A later integration of the same type replaces this map entry, while the list keeps both.
        adIntegrationByType[integration.type] = integration
    }

    fun destroy(callback: ResultCallback<Unit>) {
        runWithCallback(callback) {
            // Destroy all SSAI controllers first...
            ssaiControllers.toList().forEach { it.destroy() }
            // ...remove all event listeners...
            removeAllEventListeners()
            // ...then clear the integrations and controllers.
            adsIntegrations.clear()
            ssaiControllers.clear()

            // Cancel the coroutine scope
            scope.cancel()
        }
    }

    fun getIntegration(integrationType: IntegrationType): AdsIntegration? {
        return adIntegrationByType[integrationType]
    }

    fun removeIntegration(integration: AdsIntegration) {
        val removed = adsIntegrations.remove(integration)
        if (removed) {
            adIntegrationByType.remove(integration.type)
        }
    }

    fun setSource(description: SourceDescription?, callback: ResultCallback<SourceDescription?>) {
        // A null source only resets the controllers and reports null.
        if (description == null) {
            reset { callback.onResult(null) }
            return
        }
        // Without controllers, the description is passed through unchanged and synchronously.
        if (ssaiControllers.isEmpty()) {
            // No SSAI controllers installed.
            callback.onResult(description)
            return
        }
        runWithCallback(callback) {
            var result: SourceDescription? = description
            // Every controller receives the original description, not the previous controller's
            // result. The outcome is the last controller's return value, or null as soon as any
            // controller returns null.
            for (controller in ssaiControllers) {
                result = controller.setSource(description)
                if (result == null) {
                    // Stop once a controller returns no source.
                    break
                }
            }
            result
        }
    }
}
