/*
 * Creates process-wide shared instances of the database provider, download index, cache and
 * download manager on first request and returns the same instance afterwards. The synchronized
 * getters call each other, so the index and the cache share one database provider, and the first
 * download-manager request also creates the cache and index it needs. The cache keeps its files in
 * the media3 cache directory and never evicts them. Cache data source factories are not stored:
 * each request builds a new one on the shared cache.
 */
package com.valsafen.android.internal.cache.media3

import android.content.Context

import androidx.media3.database.DatabaseProvider
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheKeyFactory
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.WritableDownloadIndex

import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.NoOpCacheEvictor

import com.valsafen.android.internal.cachecontrol.CacheDirectories
import com.valsafen.android.internal.datasource2.ExoHttpDataSource
import com.valsafen.android.internal.network.DefaultNetwork

import java.io.File

class CacheSingletons {

    companion object {

        private val cacheKeyFactory: CacheKeyFactory = CacheKeyFactory.DEFAULT

        private var databaseProvider: DatabaseProvider? = null
        /**
         * Only the context from the first call is used; later calls return the stored provider and
         * ignore their argument.
         */
        @Synchronized
        fun getDatabaseProvider(context: Context): DatabaseProvider =
                databaseProvider ?: StandaloneDatabaseProvider(context).also { databaseProvider = it }

        private var downloadIndex: WritableDownloadIndex? = null
        @Synchronized
        fun getDownloadIndex(context: Context): WritableDownloadIndex =
            downloadIndex ?: DefaultDownloadIndex(getDatabaseProvider(context), "THEOCache").also { downloadIndex = it }
        private var cache: Cache? = null
        @Synchronized
        fun getCache(context: Context): Cache = cache ?: SimpleCache(
            File(CacheDirectories.getMedia3CacheDirectory(context)),
            NoOpCacheEvictor(),
            getDatabaseProvider(context)
        ).also { cache = it }

        private var cacheDataSourceFactory: CacheDataSource.Factory? = null
        /**
         * Not synchronized and not stored, so each call returns a new factory, reading the cache
         * through the shared instance and fetching misses through ExoHttpDataSource on the given
         * network.
         */
        fun getCacheDataSourceFactory(context: Context, network: DefaultNetwork): CacheDataSource.Factory =
            CacheDataSource.Factory().also {
                it.setCache(getCache(context))
                it.setCacheKeyFactory(getCacheKeyFactory())
                it.setUpstreamDataSourceFactory(ExoHttpDataSource.Factory(network))
            }

        /** Gets the CacheKeyFactory. */
        fun getCacheKeyFactory(): CacheKeyFactory = cacheKeyFactory

        private var downloadManager: ExoDownloadManager? = null
        /**
         * The network and context from the first call are kept for the process lifetime; the
         * arguments of later calls are ignored.
         */
        @Synchronized
        fun getDownloadManager(context: Context, network: DefaultNetwork): ExoDownloadManager =
            downloadManager ?: ExoDownloadManager(context = context,
                    network = network,
                    cache = getCache(context),
                    cacheKeyFactory = getCacheKeyFactory(),
                    downloadIndex = getDownloadIndex(context)
            ).also { downloadManager = it }
    }
}
