/*
 * Turns an EventDispatcher's listener callbacks into a cold Flow. Each collection registers one
 * listener for every given event type, and removes it from each type when collection stops. The
 * vararg overload and the suspend helpers build on that flow. nextEvent and nextEventIf end at the
 * first event, or the first matching one, where first() cancels collection and awaitClose
 * unregisters the listener.
 */
package com.valsafen.android.internal.event

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onClosed
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

private const val TAG = "EventDispatcher"

fun <E : Event<*>> EventDispatcher<in E>.eventFlow(eventTypes: List<EventType<out E>>): Flow<E> = callbackFlow {
    val listener = EventListener<E> {
        // Events arriving after the channel is closed are dropped.
        trySendBlocking(it).onClosed { }
    }
    // The same listener instance is added for every type, so awaitClose can remove it by that
    // reference.
    eventTypes.forEach {
        addEventListener(it, listener)
    }
    awaitClose {
        eventTypes.forEach {
            removeEventListener(it, listener)
        }
    }
}

fun <E : Event<*>> EventDispatcher<in E>.eventFlow(vararg eventType: EventType<E>): Flow<E> {
    return eventFlow(eventType.toList())
}

suspend inline fun <E : Event<*>> EventDispatcher<in E>.nextEvent(types: Array<EventType<E>>): E {
    return eventFlow(*types).first()
}

suspend inline fun <E : Event<*>> EventDispatcher<in E>.nextEventIf(
    types: Array<EventType<E>>,
    noinline predicate: (E) -> Boolean
): E {
    return eventFlow(*types).first { predicate(it) }
}
