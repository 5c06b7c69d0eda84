package com.valsafen.android.internal.flow

import java.util.Comparator
import java.util.concurrent.CopyOnWriteArrayList

internal fun <T> List<T>.binarySearchCeil(
    element: T,
    comparator: Comparator<in T>,
    fromIndex: Int = 0,
    toIndex: Int = size,
    includeEqual: Boolean = false
): Int {
    // binarySearch may land on any of several equal elements, so the scan walks past all of them.
    val index = binarySearch(element, comparator, fromIndex, toIndex)
    if (index >= 0) {
        var newIndex = index + 1
        while (newIndex < toIndex && comparator.compare(get(newIndex), element) == 0)
            newIndex++
        return if (includeEqual) newIndex - 1 else newIndex
    }
    return index
}

internal fun <T> List<T>.binarySearchFloor(
    element: T,
    comparator: Comparator<in T>,
    fromIndex: Int = 0,
    toIndex: Int = size,
    includeEqual: Boolean = false
): Int {
    val index = binarySearch(element, comparator, fromIndex, toIndex)
    if (index >= 0) {
        var newIndex = index - 1
        // Mirror of the ceiling search: for [1,2,2,3] and 2 this gives 0, or 1 with includeEqual.
        while (newIndex >= fromIndex && comparator.compare(get(newIndex), element) == 0)
            newIndex--
        return if (includeEqual) newIndex + 1 else newIndex
    }
    return index
}

/**
 * Returns the index at which the element has to be inserted to keep this list sorted.
 *
 * @param element The element to search for.
 * @param comparator The comparator that was used to sort the elements in this [List].
 * @return The insertion index of the element.
 * @throws IllegalStateException if the element is already in the list.
 */
internal fun <T> List<T>.binarySearchInsertIndex(element: T, comparator: Comparator<in T>): Int {
    val index = binarySearch(element, comparator)
    if (index < 0) {
        // Without an exact match, binarySearch returns -(insertion point + 1)
        return -(index + 1)
    } else {
        throw IllegalStateException("Element must not already be in the list")
    }
}

internal fun <T> Collection<T>.containsExact(element: T): Boolean {
    // Matches by identity (===), not by equals.
    return isNotEmpty() && any { b -> b === element }
}

internal inline fun <T, R : Comparable<R>> CopyOnWriteArrayList<T>.sortBySafe(crossinline selector: (T) -> R?) {
    // Elements whose selector returns null sort first.
    sortWithSafe(compareBy(selector))
}

internal inline fun <T> CopyOnWriteArrayList<T>.sortWithSafe(comparator: Comparator<in T>) {
    // sortWith reaches the list's own sort, which replaces its contents with the sorted result in
    // one step, under its lock, so readers never see it empty and no concurrent add is lost.
    sortWith(comparator)
}
