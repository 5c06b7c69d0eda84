/*
 * Calls onNotificationPermissionGranted, which takes no argument, on the given listener.
 */
package com.brabevel.core.management

object NotificationPermissionGrantedNotifier : (PermissionManager.Listener) -> Unit {
    override fun invoke(listener: PermissionManager.Listener) {
        listener.onNotificationPermissionGranted()
    }
}
