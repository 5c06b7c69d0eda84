/*
 * Contract for cacher factories: each names its content player type, says whether it can cache a
 * source with given parameters, and builds a SourceCacher from a context and network.
 */
package com.valsafen.android.internal.cache

import android.content.Context
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.cache.SourceCacher
import com.valsafen.android.internal.contentplayer.ContentPlayerType
import com.valsafen.android.internal.network.DefaultNetwork

internal interface SourceCacherFactory {
    val contentPlayerType: ContentPlayerType

    fun canCacheSource(source: SourceDescription, parameters: CachingParameters): Boolean

    fun createSourceCacher(applicationContext: Context, network: DefaultNetwork): SourceCacher
}
