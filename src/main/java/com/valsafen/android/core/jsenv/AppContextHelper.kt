/*
 * Holds one process-wide set of helpers built from the Application: network, platform, session
 * storage, DRM checks, preferences and persistent storage. createInstance must run before
 * getSingleTon, and once an instance exists, later createInstance calls keep it and ignore the new
 * application.
 */
package com.valsafen.android.core.jsenv

import android.app.Application
import android.content.Context

import com.valsafen.android.core.cache.PersistentStorage
import com.valsafen.android.core.player.drm.DrmSupportChecker
import com.valsafen.android.core.player.env.SessionStorage

class AppContextHelper private constructor(private val application: Application) {
    val context: Context
        get() = application.applicationContext

    val networkHelper = NetworkHelper(application)
    val platformHelper = PlatformHelper(application)
    val sessionStorage = SessionStorage(application)
    val drmSupportChecker = DrmSupportChecker()
    val preferenceHelper = PreferenceHelper()
    val persistentStorage = PersistentStorage(application)

    companion object {
        private var singleTon: AppContextHelper? = null

        @JvmStatic
        fun createInstance(application: Application) {
            if (singleTon == null) {
                singleTon = AppContextHelper(application)
            }
        }

        @JvmStatic
        fun getSingleTon(): AppContextHelper {
            // checkNotNull throws IllegalStateException when createInstance has not run yet.
            return checkNotNull(singleTon)
        }
    }
}
