/*
 * Keeps source cacher factories ordered by their content player type's priority and returns, for a
 * given source and parameters, the first one that accepts it, or null if none does; registering
 * the same factory twice keeps a single entry.
 */
package com.valsafen.android.internal.cachecontrol

import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.cache.SourceCacherFactory
import com.valsafen.android.internal.flow.sortWithSafe
import java.util.concurrent.CopyOnWriteArrayList

internal class SourceCacherRegistry {
    private val factories = CopyOnWriteArrayList<SourceCacherFactory>()
    internal fun getFactory(source: SourceDescription, parameters: CachingParameters): SourceCacherFactory? {
        for (f in factories) {
            if (f.canCacheSource(source, parameters)) {
                return f
            }
        }
        return null
    }

    fun register(factory: SourceCacherFactory) {
        factories.addIfAbsent(factory)
        factories.sortWithSafe(PriorityComparator())
    }

    fun unregister(factory: SourceCacherFactory) {
        factories.remove(factory)
    }

    class PriorityComparator : Comparator<SourceCacherFactory> {
        override fun compare(left: SourceCacherFactory, right: SourceCacherFactory): Int {
            // Ascending order, so lower priority values are asked first: if factories with
            // priorities 1 and 5 both accept a source, the one with 1 is returned.
            return Integer.compare(left.contentPlayerType.priority, right.contentPlayerType.priority)
        }
    }
}
