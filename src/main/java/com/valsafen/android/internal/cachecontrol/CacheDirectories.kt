/*
 * Builds the two cache folder paths, each a subfolder of the application's internal files
 * directory ending in a slash.
 */
package com.valsafen.android.internal.cachecontrol

import android.content.Context

internal object CacheDirectories {
    fun getCacheDirectory(context: Context): String {
        return context.applicationContext.filesDir.path + "/cache/"
    }

    fun getMedia3CacheDirectory(context: Context): String {
        return context.applicationContext.filesDir.path + "/cache_media3/"
    }
}
