/*
 * Wraps the content player and keeps supported integrations in priority order. Each one is wired
 * into the lifecycle dispatcher, the ads component, the content player registry or the routing
 * chain, depending on the interfaces it implements. Integrations whose type is not supported go to
 * the superclass. Routable integrations form a chain: each plays through the next one's content
 * player, the last plays through the base player, and the first becomes the active player. Removal
 * runs through completion callbacks, so destroy removes every integration before the ads component
 * is destroyed and the caller is told.
 */
package com.valsafen.android.internal.integrations

import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.ads.AdsIntegration
import com.valsafen.android.internal.contentplayer.ContentPlayerRegistry
import com.valsafen.android.internal.contentplayer.RoutedPlayer
import com.valsafen.android.internal.flow.binarySearchInsertIndex
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerErrorDispatcher
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import java.util.EnumSet
import java.util.concurrent.CopyOnWriteArrayList

internal class IntegrationPlayer(
    private val contentPlayer: ContentPlayer,
    private val lifecycleManager: LifeCycleDispatcher,
    val ads: AdsImpl,
    private val contentPlayerRegistry: ContentPlayerRegistry,
) : RoutedPlayer(contentPlayer), ContentPlayerErrorDispatcher {
    /**
     * Kept in ascending priority order. Copy-on-write, so an iteration sees a fixed snapshot even
     * if integrations are removed during it.
     */
    val integrations = CopyOnWriteArrayList<Integration>()
    /**
     * Holds at most one integration per type, and getIntegration checks it before the superclass.
     */
    private val integrationByType = mutableMapOf<IntegrationType, Integration>()
    val routableIntegrations = CopyOnWriteArrayList<RoutableIntegration>()
    /**
     * Message of the last error dispatched here, cleared when a new source is set.
     */
    private var _error: String? = null

    companion object {
        private val SUPPORTED_INTEGRATIONS = EnumSet.of(
            IntegrationType.GOOGLE_IMA,
            IntegrationType.GOOGLE_DAI,
            IntegrationType.ANALYTICS,
            IntegrationType.AWS_MEDIATAILOR,
            IntegrationType.THEO_ADS,
            IntegrationType.MEDIA3,
            IntegrationType.MILLICAST,
            IntegrationType.THEO_LIVE,
        )
    }

    init {
        // Ad errors go through dispatchErrorEvent, so their message is recorded as this player's
        // error.
        ads.errorDispatcher = this
    }

    override fun dispatchErrorEvent(event: ErrorEvent) {
        _error = event.errorObject.message
        dispatchEvent(event)
    }

    override fun getError(): String? = _error ?: super.getError()

    /**
     * The ads component receives the source first and passes on the source that the superclass
     * then loads.
     */
    override fun setSource(source: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) = reset {
        _error = null
        ads.setSource(source) { super.setSource(it, config, callback) }
    }

    override fun getIntegration(integrationType: IntegrationType): Integration? =
        integrationByType[integrationType] ?: super.getIntegration(integrationType)

    override fun addIntegration(integration: Integration) {
        checkNotDestroyed()
        if (!isSupported(integration)) {
            super.addIntegration(integration)
            return
        }

        // Adding a second integration of a type that is already present replaces the first one.
        integrations.firstOrNull { it.type == integration.type }?.let {
            removeIntegration(it)
        }

        // For example, with GOOGLE_IMA (3) and ANALYTICS (6) present, adding THEO_ADS (4) inserts
        // it at index 1, between them.
        val i = integrations.binarySearchInsertIndex(integration, compareIntegrationByPriority)
        integrations.add(i, integration)
        integrationByType[integration.type] = integration

        if (integration is LifeCycleListener) {
            lifecycleManager.addListener(integration)
        }
        if (integration is AdsIntegration) {
            ads.addIntegration(integration)
        }
        if (integration is ContentPlayerFactory) {
            contentPlayerRegistry.register(integration)
        }
        if (integration is RoutableIntegration) {
            insertRoutableIntegration(integration)
        }
    }

    /**
     * call this to add a [RoutableIntegration].
     */
    private fun insertRoutableIntegration(integration: RoutableIntegration) {
        val index = routableIntegrations.binarySearchInsertIndex(integration, compareIntegrationByPriority)
        // Neighbours are read before the insert, so index - 1 and index still name the entries on
        // either side of the new slot.
        val prevRoutableIntegration = routableIntegrations.getOrNull(index - 1)
        val nextRoutableIntegration = routableIntegrations.getOrNull(index)

        // Insert
        routableIntegrations.add(index, integration)

        // Update
        integration.backingPlayer = nextRoutableIntegration?.contentPlayer ?: contentPlayer
        if (prevRoutableIntegration != null) {
            prevRoutableIntegration.backingPlayer = integration.contentPlayer
        } else {
            swapPlayer(integration.contentPlayer)
        }
        // Setup runs only after the chain links are in place.
        integration.setup()
    }

    override fun removeIntegration(integration: Integration) {
        checkNotDestroyed()
        removeIntegrationInternal(integration){}
    }

    internal fun removeAllIntegrations(callback: () -> Unit = {}) {
        // Copies the list, so removals do not change the queue being walked.
        removeIntegrationsInOrder(ArrayDeque(integrations), callback)
    }

    /**
     * This method assumes that integrations are removed in the exact order in which they appear in the queue.
     */
    private fun removeIntegrationsInOrder(integrationsToRemove: ArrayDeque<Integration>, completion: () -> Unit) {
        val integration = integrationsToRemove.removeFirstOrNull()
        if (integration == null) {
            completion()
            return
        }
        // The next removal starts only after this one completes, which for a routable integration
        // means after its destroy callback.
        removeIntegrationInternal(integration){
            removeIntegrationsInOrder(integrationsToRemove, completion)
        }
    }

    /**
     * Removes the integration and unregisters it from the related components.
     */
    private fun removeIntegrationInternal(integration: Integration, completion: () -> Unit) {
        if (!isSupported(integration)) {
            super.removeIntegration(integration)
            completion()
            return
        }
        // An integration that is not in the list, such as one already removed, only triggers the
        // completion.
        if (!integrations.remove(integration)) {
            completion()
            return
        }
        integrationByType.remove(integration.type)

        if (integration is LifeCycleListener) {
            lifecycleManager.removeListener(integration)
        }
        if (integration is AdsIntegration) {
            ads.removeIntegration(integration)
        }
        if (integration is ContentPlayerFactory) {
            contentPlayerRegistry.unregister(integration)
        }
        if (integration is RoutableIntegration) {
            removeRoutableIntegration(integration, completion)
        } else {
            completion()
        }
    }

    private fun removeRoutableIntegration(integration: RoutableIntegration, completion: () -> Unit) {
        val index = routableIntegrations.indexOf(integration)
        val previous = routableIntegrations.getOrNull(index - 1)
        val next = routableIntegrations.getOrNull(index + 1)
        // The removed link's place goes to its successor's content player, or to the base player
        // when it was last in the chain.
        val contentPlayerToUse = next?.contentPlayer ?: contentPlayer

        routableIntegrations.removeAt(index)

        // Once this player is destroyed, the chain is not relinked and the integration's destroy
        // is not called.
        if (isDestroyed) {
            completion()
            return
        }
        if (previous != null) {
            previous.backingPlayer = contentPlayerToUse
        } else {
            swapPlayer(contentPlayerToUse)
        }
        integration.destroy(true) {
            completion()
        }
    }

    fun onReset() {
        // NOP
    }

    override fun destroy(sdkShutDown: Boolean, callback: ResultCallback<Void?>?) {
        // Teardown runs in this order: superclass, then each integration in priority order, then
        // the ads component, then the caller's callback.
        super.destroy(sdkShutDown) {
            removeAllIntegrations {
                ads.destroy {
                    callback?.onResult(null)
                }
            }
        }
    }

    /**
     * Types outside SUPPORTED_INTEGRATIONS, such as CAST, are handled by the superclass.
     */
    fun isSupported(integration: Integration): Boolean = SUPPORTED_INTEGRATIONS.contains(integration.type)
}
