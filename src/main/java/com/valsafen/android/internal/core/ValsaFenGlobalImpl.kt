/*
 * Holds one object per process that hands out SSL settings, playback settings, a cache and a
 * logger, and collects content protection integrations in a shared registry. The first
 * getSharedInstance call builds it from the caller's application context. Its init block then
 * registers eight built-in integrations, each of which receives this object. initRuntime is a
 * separate step: on the main thread it starts the script runtime only if that runtime is not yet
 * running, then asks the registry to set up its bridge after those init-time registrations.
 */
package com.valsafen.android.internal.core

import android.app.Application
import android.content.Context
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.settings.PlaybackSettings
import com.valsafen.android.api.settings.SslSettings
import com.valsafen.android.api.util.Logger
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.activity.ActivityTracker
import com.valsafen.android.internal.settings.PlaybackSettingsImpl
import com.valsafen.android.internal.settings.SslSettingsImpl
import com.valsafen.android.internal.cache.CacheImpl
import com.valsafen.android.internal.drm2.ContentProtectionIntegrationRegistry
import com.valsafen.android.internal.drm3.AxinomIntegration
import com.valsafen.android.internal.drm3.AzureIntegration
import com.valsafen.android.internal.drm3.DrmTodayIntegration
import com.valsafen.android.internal.drm3.IrdetoIntegration
import com.valsafen.android.internal.drm3.KeyOsIntegration
import com.valsafen.android.internal.drm3.TitaniumIntegration
import com.valsafen.android.internal.drm3.VudrmIntegration
import com.valsafen.android.internal.drm3.XstreamContentProtectionIntegration
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.ThreadUtil
import com.tns.Runtime
import com.tns.RuntimeHelper

class ValsaFenGlobalImpl private constructor(private val applicationContext: Context) :
    ValsaFenGlobal {
    /**
     * Stays null until setApplicationInstance is called, and only this class can assign it.
     */
    var application: Application? = null
        private set

    private val sslSettings: SslSettings = SslSettingsImpl(applicationContext)
    private val playbackSettings: PlaybackSettings = PlaybackSettingsImpl()
    /**
     * The init block, registerContentProtectionIntegration and initRuntimeAndBridge all use this
     * one registry.
     */
    val contentProtectionIntegrationInitProvider = ContentProtectionIntegrationRegistry()
    /**
     * CacheImpl is built on the first getCache call rather than at construction, so a process that
     * never asks for the cache never creates one.
     */
    private val _cache: Cache by lazy {
        CacheImpl(applicationContext)
    }

    // Starts the JS runtime if needed, then sets up the content protection bridge.
    private fun initRuntimeAndBridge() {
        // A runtime that is already running is reused, so a later initRuntime call only repeats
        // initBridge.
        if (!Runtime.isInitialized()) {
            RuntimeHelper.initRuntime(applicationContext)
        }
        contentProtectionIntegrationInitProvider.initBridge()
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the registry
     * above exists before the integrations write into it. The cast expects the context to be the
     * Application.
     */
    init {
        AppContextHelper.createInstance(applicationContext as Application)
        AzureIntegration.register(this)
        AxinomIntegration.register(this)
        DrmTodayIntegration.register(this)
        IrdetoIntegration.register(this)
        KeyOsIntegration.register(this)
        // This is the only integration that also receives the context.
        TitaniumIntegration.register(this, applicationContext)
        VudrmIntegration.register(this)
        XstreamContentProtectionIntegration.register(this)
    }

    override fun getSsl(): SslSettings {
        return sslSettings
    }

    override fun getPlaybackSettings(): PlaybackSettings {
        return playbackSettings
    }

    override fun getCache(): Cache {
        return _cache
    }

    override fun getLogger(): Logger {
        // Returns the same LoggerImpl instance on every call.
        return LoggerImpl
    }

    override fun registerContentProtectionIntegration(
        integrationId: String,
        keySystem: KeySystemId,
        integrationFactory: ContentProtectionIntegrationFactory
    ) {
        contentProtectionIntegrationInitProvider.registerContentProtectionIntegration(
            integrationId, keySystem, integrationFactory
        )
    }

    internal fun initRuntime() {
        // Hands initRuntimeAndBridge to a helper created for the main thread instead of calling it
        // directly on the current thread.
        ThreadUtil.createMainThreadUtil().runOrPostBlocking(this::initRuntimeAndBridge)
    }

    override fun setApplicationInstance(application: Application) {
        this.application = application
        // Each call replaces the stored application and passes the new one to ActivityTracker.
        ActivityTracker.register(application)
    }


    companion object {
        /**
         * Set by the first getSharedInstance call and never cleared in this class.
         */
        private var instance: ValsaFenGlobalImpl? = null

        @JvmStatic
        fun getSharedInstance(context: Context): ValsaFenGlobalImpl {
            // Reads the field once, so the null check and the return use the same value.
            val existing = instance
            if (existing != null) {
                return existing
            } else {
                // The application context is stored rather than the argument, so an Activity
                // passed in is not held by the singleton, and the Application cast in init
                // receives the application.
                val applicationContext = context.applicationContext
                val created = ValsaFenGlobalImpl(applicationContext)
                instance = created
                return created
            }
        }
    }
}
