package com.brabevel.core.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import com.brabevel.core.nativecore.wrappers.Plog
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Polls runtime permission state on one single-thread scheduler per permission key and notifies
 * weakly held listeners once grants appear.
 */
open class PermissionRegistry(private val context: Context) {
    companion object {
        const val CHECK_PERIOD_IN_MILLIS = 300L
    }

    private val declaredPermissions: List<String>
    protected val listeners: MutableMap<String, MutableSet<WeakReference<Listener>>> = HashMap()
    private val scheduledCheckers = ArrayMap<String, ScheduledExecutorService>()

    init{
        // Permissions requested in the manifest; empty when the package declares none.
        declaredPermissions = context.packageManager
            .getPackageInfo(
                context.packageName,
                PackageManager.GET_PERMISSIONS
            ).requestedPermissions?.toList() ?: listOf()
    }

    private fun checkHasPermissions(context: Context, permissions: List<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * The key keeps the given order: ["A", "B"] gives "A, B" and ["B", "A"] gives "B, A", so these
     * register as different keys.
     */
    private fun createKey(permissions: List<String>): String {
        return permissions.toList().joinToString()
    }

    private fun createScheduledChecker(permissions: List<String>): ScheduledExecutorService {
        val scheduled = Executors.newSingleThreadScheduledExecutor()
        synchronized(scheduledCheckers) {
            // A checker's entry stays in the map after it shuts itself down; only stop() acts on
            // the stored executors.
            scheduledCheckers[createKey(permissions)] = scheduled
        }
        return scheduled
    }

    /**
     * Listeners are looked up by the whole tracked list, but each call carries only the single
     * permission just granted.
     */
    private fun notifyListenersForPermission(permission: String, key: List<String>) {
        Plog.v("notify permission granted: $permission, key: ${createKey(key)}")
        // Takes scheduledCheckers before listeners; code that takes both locks must use the same
        // order.
        synchronized(scheduledCheckers) {
            synchronized(listeners) {
                listeners[createKey(key)]?.forEach {
                    // A listener whose reference was cleared is skipped; its entry stays in the
                    // set.
                    val listener = it.get()
                    listener?.onPermissionGranted(listOf(permission))
                }
            }
        }
    }

    private fun notifyListenersForPermissions(permissions: List<String>) {
        Plog.v("notify permissions granted: ${permissions.toTypedArray().joinToString(",")}")
        synchronized(scheduledCheckers) {
            synchronized(listeners) {
                listeners[createKey(permissions)]?.forEach {
                    val listener = it.get()
                    listener?.onPermissionGranted(permissions)
                }
            }
        }
    }

    /**
     * Two ways to check for permissions:
     *   1. Checking all permissions at once and once all of them are granted notify listeners
     *   2. Checking permissions one by one, the first granted permission can be notified immediately and even though others are still not granted
     *
     * @param permissions List of permissions to check for
     * @param checkPermissionsSeparately If this flag is set to true, then instead of checking all permissions at once, it checks separately on each of them.
     */
    private fun startCheckerForPermissions(permissions: List<String>, checkPeriodInMillis: Long, checkPermissionsSeparately: Boolean) {
        // Separate mode can notify about one permission while the others are still pending.
        if (checkPermissionsSeparately) {
            val scheduled = createScheduledChecker(permissions)
            // A private copy that only this checker's thread reads and shrinks; the caller's list
            // is left untouched.
            val permissionToBeChecked = permissions.toMutableList()
            // Initial delay 0 runs the first check at once; each later delay counts from the end
            // of the previous run, so slow checks never overlap.
            scheduled.scheduleWithFixedDelay(
                {
                    Plog.d("Still checking for permissions: ${permissionToBeChecked.joinToString(",")}")
                    val grantedPermissions = mutableListOf<String>()
                    permissionToBeChecked.forEach { permission ->
                        if (checkHasPermissions(context, listOf(permission))) {
                            notifyListenersForPermission(permission, permissions)
                            grantedPermissions.add(permission)
                        }
                    }
                    if(grantedPermissions.isNotEmpty()){
                        // Removal waits until after the forEach, because removing from the list
                        // while iterating it throws ConcurrentModificationException.
                        permissionToBeChecked.removeAll(grantedPermissions)
                    }
                    if (permissionToBeChecked.isEmpty()) {
                        Plog.v("All permissions granted. Stopping checker for: ${permissions.joinToString(",")}")
                        // Shutting down from inside the task lets this run finish and cancels the
                        // later ones.
                        scheduled.shutdown()
                    }
                },
                0,
                checkPeriodInMillis,
                TimeUnit.MILLISECONDS
            )
        } else {
            val scheduled = createScheduledChecker(permissions)
            scheduled.scheduleWithFixedDelay(
                {
                    // Notifies only when every tracked permission is granted in the same check.
                    if (checkHasPermissions(context, permissions)) {
                        notifyListenersForPermissions(permissions)
                        Plog.v("All permissions granted. Stopping checker for: ${permissions.joinToString(",")}")
                        scheduled.shutdown()
                    }
                },
                0,
                checkPeriodInMillis,
                TimeUnit.MILLISECONDS
            )
        }

    }

    /**
     * If all the permissions are already granted, then this function returns true so that the expectation would be to continue the procedure as follows.
     * If either of the permissions has not yet been granted, then it saves it into registry where it stores the permissions that are currently being checked for and every permission is tied to its listeners.
     * When those permissions are granted, they are notified
     *
     * @param permissions List of permissions to check for
     * @param listener Listener to notify once those permissions are granted
     * @return true if all the permissions are granted
     */
    fun checkPermissionsOrStartChecking(
        permissions: List<String>,
        listener: Listener,
        checkPeriodInMillis: Long = CHECK_PERIOD_IN_MILLIS,
        checkPermissionsSeparately: Boolean = false
    ): Boolean {
        // When everything is already granted, no listener is stored and no checker starts.
        if(checkHasPermissions(context, permissions)){
            return true
        }
        Plog.i("declared permissions:\n${declaredPermissions.joinToString("\n")}")
        // Permissions absent from the manifest are dropped from both the key and the checker. If
        // none remain, combined mode notifies at once with an empty list, and separate mode stops
        // without notifying.
        val declaredPermissionsInRequestedPermissions = mutableListOf<String>()
        permissions.forEach {
            if (declaredPermissions.contains(it)) {
                declaredPermissionsInRequestedPermissions.add(it)
            }
        }

        Plog.d("permissions to track:\n${declaredPermissionsInRequestedPermissions.joinToString("\n")}")

        val permissionStr = createKey(declaredPermissionsInRequestedPermissions)
        val weakListeners = synchronized(listeners){ listeners[permissionStr] }
        val weakListener = WeakReference(listener)
        // Joining an existing key starts no checker, so this call's period and separate-mode flag
        // are ignored.
        if (weakListeners != null) {
           weakListeners.add(weakListener)
        } else {
            listeners[permissionStr] = mutableSetOf(weakListener)
            startCheckerForPermissions(declaredPermissionsInRequestedPermissions, checkPeriodInMillis, checkPermissionsSeparately)
        }

        // False means the result arrives later through the listener.
        return false
    }

    internal fun getOngoingCheckerCount(): Int {
        return scheduledCheckers.size
    }

    fun removeListener(permissions: List<String>, listener: Listener) {
        // The key is built from the list as given, without the manifest filter, so it matches a
        // registration only when every permission is declared and listed in the same order.
        val permissionsStr = createKey(permissions)
        val currentListeners = listeners[permissionsStr]

        if (currentListeners == null) {
            Plog.v("There are no listeners for given permissions[$permissionsStr]")
            return
        }

        val currentListenersList = currentListeners.toList()

        var foundListener: WeakReference<Listener>? = null
        // Only the first reference whose listener equals the given one is removed.
        for (i in currentListeners.indices) {
            if (foundListener == null) {
                if (currentListenersList[i].get() == listener) {
                    foundListener = currentListenersList[i]
                }
            } else {
                break
            }
        }
        foundListener?.let {
            Plog.v("Removing listener")
            currentListeners.remove(it)
        }
    }

    fun stop() {
        synchronized(scheduledCheckers){
            // shutdownNow interrupts a running check and drops pending runs; registered listeners
            // are kept.
            scheduledCheckers.forEach { entry -> entry.value.shutdownNow() }
        }
    }

    interface Listener {
        fun onPermissionGranted(grantedPermissions: List<String>)
    }
}
