/*
 * Wraps any listener action and runs it unchanged on invoke, so it can stand wherever a notifier
 * is expected.
 */
package com.brabevel.core.management

class PermissionListenerForwarder(private val function: (PermissionManager.Listener) -> Unit)
    : (PermissionManager.Listener) -> Unit {
    override fun invoke(listener: PermissionManager.Listener) {
        function(listener)
    }
}
