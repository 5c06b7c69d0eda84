/*
 * A single-method predicate that combines into new predicates; and/or short-circuit, so the second
 * check runs only when needed.
 */
package com.valsafen.android.internal.util

fun interface Condition<T> {
    fun check(obj: T): Boolean

    infix fun and(other: Condition<in T>): Condition<T> =
        Condition { t -> this.check(t) && other.check(t) }

    fun negate(): Condition<T> = Condition { t -> !this.check(t) }

    infix fun or(other: Condition<in T>): Condition<T> =
        Condition { t -> this.check(t) || other.check(t) }
}
