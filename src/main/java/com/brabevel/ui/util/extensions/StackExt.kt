package com.brabevel.ui.util.extensions

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.maprefactor.model.LevelSelectorViewState
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import java.util.Stack

/**
 * Push _[state]_ into the stack after removing the first entry whose layout state is of the same type
 */
fun Stack<LevelSelectorViewState>.levelSelectorViewStatePush(state: LevelSelectorViewState) {
    // Only the first entry of the same layout class is removed, so the new state moves to the top
    // instead of adding a duplicate.
    firstOrNull { it.levelSelectorLayoutState::class.java == state.levelSelectorLayoutState::class.java }?.let {
        remove(it)
    }

    push(state)
}

/**
 * Push a copy of _[state]_ into the stack after removing the first entry whose layout state is of the same type
 */
fun Stack<MapWidgetState>.mapWidgetStatePush(state: MapWidgetState) {
    // One entry per layout class is kept; the matching entry is dropped so the new one lands on
    // top.
    firstOrNull { it.currentLayoutState::class.java == state.currentLayoutState::class.java }?.let {
        Plog.d("Removing existing state: $it")
        remove(it)
    }

    // The copy keeps the first four properties and clears the last one
    push(state.copy(state.component1(), state.component2(), state.component3(), state.component4(), null))
}

/**
 * Returns null on an empty stack instead of throwing EmptyStackException.
 */
fun Stack<MapWidgetState>.safePop(): MapWidgetState? = if (this.isEmpty()) {
    null
} else {
    this.pop()
}

/**
 * Returns null on an empty stack instead of throwing EmptyStackException.
 */
fun Stack<MapWidgetState>.safePeek(): MapWidgetState? = if (this.isEmpty()) {
    null
} else {
    this.peek()
}
