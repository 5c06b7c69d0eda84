/*
 * Keeps the content player factories ordered by their player type's priority and returns the first
 * one that accepts a given source.
 */
package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.flow.sortWithSafe
import com.valsafen.android.internal.player.ContentPlayerFactory
import java.util.Comparator
import java.util.concurrent.CopyOnWriteArrayList

internal class ContentPlayerRegistry {
    /**
     * This is a copy-on-write list, so a lookup iterates a snapshot while register or unregister
     * change the list.
     */
    private val factories: CopyOnWriteArrayList<ContentPlayerFactory> = CopyOnWriteArrayList()

    /**
     * Returns null when no factory accepts the source, which includes the case where none are
     * registered.
     */
    internal fun getSupportedFactory(source: SourceDescription): ContentPlayerFactory? {
        for (factory in factories) {
            if (factory.canPlaySource(source)) return factory
        }
        return null
    }

    /**
     * addIfAbsent ignores duplicates. Each registration re-sorts in ascending order, so if
     * factories with priorities 1 and 5 both accept a source, the one with 1 is returned.
     */
    fun register(factory: ContentPlayerFactory) {
        factories.addIfAbsent(factory)
        factories.sortWithSafe(ContentPlayerPriorityComparator())
    }

    fun unregister(factory: ContentPlayerFactory) {
        factories.remove(factory)
    }

    internal class ContentPlayerPriorityComparator : Comparator<ContentPlayerFactory> {
        override fun compare(
            factoryA: ContentPlayerFactory,
            factoryB: ContentPlayerFactory,
        ): Int =
            compareValues(
                factoryA.getContentPlayerType().priority,
                factoryB.getContentPlayerType().priority
            )
    }
}
