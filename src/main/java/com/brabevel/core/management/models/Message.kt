package com.brabevel.core.management.models

/**
 * A text message the native core reports, for example about a data loading step.
 */
open class Message(val text: String) {
    override fun toString(): String = text
}
