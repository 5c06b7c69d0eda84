/*
 * Holds the device, app and license values passed together when the native Pointr object is
 * created, including an optional listener. The listener lets native code ask the app to pick from
 * a list of personas.
 */
package com.brabevel.core.management.models

import com.brabevel.core.util.JniAccess

@JniAccess(method = ["Java_com_brabevel_core_management_Pointr_createCppPointrObject0"], source = ["PointrBase.cpp"])
class PointrParams(
        val deepLinkUrl: String,
        val internalFilesPath: String,
        val versionName: String,
        val deviceModel: String,
        val oS: String,
        val osVersion: String,
        val manufacturer: String,
        val deviceId: String,
        val country: String,
        val licenseKey: String,
        val baseUrl: String,
        val clientIntIdentifier: String,
        val preferredLanguage: String,
        val appId: String,
        val tokenExchangeServiceUrl: String?,
        val personaId: String,
        val personaSelectionListener: Listener?,
        val analyticsCustomLaunchParams: Map<String, String>) {

    @JniAccess(
            method = ["Java_com_brabevel_core_management_Pointr_setParams0"],
            source = ["PointrBase.cpp"]
    )
    /**
     * Being a fun interface, it can be given as a Kotlin lambda; returning null is allowed.
     */
    fun interface Listener {
        fun onPersonaSelectionCallback(personas: List<Persona>): String?
    }
}
