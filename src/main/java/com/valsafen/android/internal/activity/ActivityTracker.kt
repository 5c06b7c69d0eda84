package com.valsafen.android.internal.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the activities of the application handed to the SDK and keeps the last resumed one
 * (weakly, until it pauses).
 */
class ActivityTracker private constructor() : Application.ActivityLifecycleCallbacks {
    private var lastResumed: WeakReference<Activity>? = null

    val lastResumedActivity: Activity?
        get() = lastResumed?.get()

    override fun onActivityResumed(activity: Activity) {
        lastResumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (lastResumed?.get() === activity) lastResumed = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private var instance: ActivityTracker? = null

        /**
         * Null until the application has been handed to the SDK.
         */
        @JvmStatic
        fun getInstance(): ActivityTracker? = instance

        @JvmStatic
        fun register(application: Application) {
            if (instance != null) return
            instance = ActivityTracker().also { application.registerActivityLifecycleCallbacks(it) }
        }
    }
}
