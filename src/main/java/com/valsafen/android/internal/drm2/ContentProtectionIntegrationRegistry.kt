/*
 * Keeps the registered content protection integrations and mirrors them onto a native bridge once
 * one exists. Registering stores an init entry, replaces any earlier entry with the same id and
 * key system, adds the factory to NativeContentProtectionIntegrationBuilder, and registers on the
 * bridge if it is already there. Registrations made before initBridge stay in the list and are
 * replayed when the bridge is created, so the two calls may come in either order. Lookups go only
 * through the list and match on both id and key system.
 */
package com.valsafen.android.internal.drm2

import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.core.player.drm.ContentProtectionIntegrationBridge
import com.valsafen.android.core.player.drm.NativeContentProtectionIntegrationBuilder
import com.valsafen.android.core.sbggen.player.drm.NativeScriptContentProtectionBridge
import com.valsafen.android.internal.contentprotection.ContentProtectionIntegrationInit
import com.valsafen.android.internal.flow.ThreadUtil

import android.util.Log

class ContentProtectionIntegrationRegistry {
    private var bridge: ContentProtectionIntegrationBridge? = null
    private val contentProtectionIntegrationInits = mutableListOf<ContentProtectionIntegrationInit>()

    fun registerOnBridge(integrationInit: ContentProtectionIntegrationInit) {
        // With no bridge nothing is sent yet; initBridge later replays every stored entry through
        // this method.
        val bridge = bridge ?: return
        ThreadUtil.createMainThreadUtil().runOrPostBlocking {
            bridge.registerContentProtectionIntegration(
                integrationInit.integrationId,
                integrationInit.keySystem.toString()
            )
        }
    }

    fun buildContentProtectionIntegration(
        integrationId: String,
        keySystem: KeySystemId,
        drmConfiguration: DRMConfiguration
    ): ContentProtectionIntegration? {
        // Returns null when no entry matches both the id and the key system; at most one entry can
        // match, because registration removes earlier duplicates first.
        val contentProtectionIntegrationInit = contentProtectionIntegrationInits.firstOrNull {
            it.integrationId == integrationId &&
            it.keySystem == keySystem
        }
        return contentProtectionIntegrationInit?.buildContentProtectionIntegration(drmConfiguration)
    }

    fun initBridge() {
        // Throws IllegalStateException unless the com.tns runtime is initialized, and then no
        // bridge is created.
        check(com.tns.Runtime.isInitialized())
        if (bridge != null) return // if bridge already exists, don't initialize again.
        bridge = NativeScriptContentProtectionBridge()

        // Register integrations on the bridge at creation time.
        for (integrationInit in contentProtectionIntegrationInits) {
            registerOnBridge(integrationInit)
        }
    }

    fun registerContentProtectionIntegration(
        integrationId: String,
        keySystem: KeySystemId,
        integrationFactory: ContentProtectionIntegrationFactory
    ) {

        // remove any matching integrations (i.e. same integration id and same keysystem)
        contentProtectionIntegrationInits.removeAll(IntegrationMatcher(integrationId, keySystem))

        // Make a ContentProtectionIntegrationInit and keep it in the list of registered integrations.
        val integrationInit = ContentProtectionIntegrationInit(integrationId, keySystem, integrationFactory)
        contentProtectionIntegrationInits.add(integrationInit)

        // Called on every registration, replacements included.
        NativeContentProtectionIntegrationBuilder.instance.add(integrationId, integrationFactory)

        // register the integration on the bridge as soon it's there.
        registerOnBridge(integrationInit)
    }

    /**
     * Predicate for removeAll that also logs a warning for each entry it matches, so every
     * replaced registration leaves one log line.
     */
    internal class IntegrationMatcher(
        private val integrationId: String,
        private val keySystem: KeySystemId
    ) : (ContentProtectionIntegrationInit) -> Boolean {
        override fun invoke(configuration: ContentProtectionIntegrationInit): Boolean {
            val overwrite =
                configuration.integrationId == integrationId &&
                configuration.keySystem == keySystem
            if (overwrite) {
                Log.w(
                    "ValsaFen Global",
                    "Overwriting an earlier registered integration for $integrationId and $keySystem."
                )
            }
            return overwrite
        }
    }
}
