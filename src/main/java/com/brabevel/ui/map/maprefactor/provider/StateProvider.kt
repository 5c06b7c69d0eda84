package com.brabevel.ui.map.maprefactor.provider

import java.util.Stack

/**
 * Computes the next view state of one map widget component from an event and the current state.
 * [states] keeps the states a component went through, so a provider can return to an earlier one.
 */
abstract class StateProvider<S, E> {

    protected val states: Stack<S> = Stack()

    abstract fun nextState(event: E, currentState: S): S
}
