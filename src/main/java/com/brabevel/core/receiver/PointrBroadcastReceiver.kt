/*
 * Base class for the SDK's broadcast receivers. On every broadcast it first tries to return Pointr
 * to the state it had before, and only then passes the intent to the subclass, and only if Pointr
 * exists and is not OFF. Recovery either restarts the foreground service from parameters saved in
 * SharedPreferences, or calls start for a saved state other than OFF. In both cases it then blocks
 * for up to three seconds waiting for a RUNNING update. Listeners live in a shared advertiser:
 * adding the first one registers the receiver with the system, and removing the last one
 * unregisters it.
 */
package com.brabevel.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brabevel.core.db.KeyValueStore
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.service.PointrServiceParams
import com.brabevel.core.util.PTRAdvertiserImpl
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

internal abstract class PointrBroadcastReceiver<T : PointrBroadcastReceiver.Listener>: BroadcastReceiver() {

    /**
     * Holds the subclass's listeners, and whether it is empty decides when the receiver is
     * registered or unregistered.
     */
    @JvmField
    protected val advertiser = PTRAdvertiserImpl<T>()
    /**
     * Longest time waitUntilPointrIsRunning blocks the calling thread waiting for a RUNNING
     * update.
     */
    private val pointrRunningTimeoutThresholdInMs = 3_000L

    /**
     * Hook called by addListener when the listener count goes from zero to one; by default it does
     * nothing.
     */
    protected open fun registerReceiver(context: Context) {}

    /**
     * Hook called by removeListener once no listeners remain; by default it does nothing.
     */
    protected open fun unregisterReceiver(context: Context) {}

    /**
     * Restarts pointr if it was started as a service before the app restarted, or if its last state was not OFF
     */
    private fun recoverLastPointrStateIfNeeded(context: Context) {
        val pointr = Pointr.getPointr() ?: run {
            Plog.w("Pointr is not initialized yet. Please initialize pointr on Application#onCreate")
            return
        }

        // Any state other than OFF means Pointr is already active, so recovery is skipped and
        // start is not called a second time.
        if (pointr.state != Pointr.State.OFF) {
            Plog.v("Pointr state is already other than OFF. Won't proceed to recover since it's already active")
            return
        }

        val keyValueStore: KeyValueStore = pointr.keyValueStore

        // When the service flag is set, the saved POINTR_STATE is never consulted.
        if (keyValueStore.getBoolean("POINTR_STARTED_AS_SERVICE")) {
            val param = context.getSharedPreferences("PointrSDK", Context.MODE_PRIVATE).run {
                getString("POINTR_SERVICE_PARAMS", null)
            }

            // A null or empty string both stop recovery without starting anything.
            if (param.isNullOrEmpty()) {
                Plog.w("Even though pointr is started as a service previously, service params are null. Can't restart pointr service")
            } else {

                Plog.v("Pointr is started as service previously. Restarting pointr service")

                // A string that fromJson cannot turn into params gives null, which ends recovery
                // with an error log.
                val params = PointrServiceParams.fromJson(param)
                if (params == null) {
                    Plog.e("Can't start foreground service. ${PointrServiceParams::class.java} is null!")
                    return
                }

                Plog.v("Starting pointr foreground service")

                val keepCpuOn = keyValueStore.getBoolean("POINTR_KEEP_CPU_ON")
                pointr.startAsForegroundService(params, keepCpuOn)
                // waitUntilPointrIsRunning also calls start after the foreground service has been
                // requested.
                waitUntilPointrIsRunning(pointr)
            }
        } else {
            Plog.v("Pointr was not started as a service previously. Won't restart service")

            // Long.MIN_VALUE is treated as the marker for a state that was never saved.
            val lastPointrState = keyValueStore.getLong("POINTR_STATE")
            if (lastPointrState == Long.MIN_VALUE) {
                Plog.v("Pointr is not started previously")
                return
            }

            // The stored long is narrowed to Int and mapped to a State; a number that maps to no
            // State gives null and stops recovery.
            val pState = Pointr.State.valueOf(lastPointrState.toInt())
            if (pState == null) {
                Plog.w("Previous state is unknown. Won't start pointr. State ordinal = $lastPointrState")
                return
            }

            if (pState == Pointr.State.OFF) {
                Plog.i("Last pointr state is OFF. Pointr won't restart")
                return
            }

            Plog.i("Last pointr state is not OFF. Starting pointr. Last state = $pState")
            // For example, a saved state of RUNNING reaches this line, and Pointr is started and
            // awaited.
            waitUntilPointrIsRunning(pointr)
        }
    }

    /**
     * The listener is added before start so that a RUNNING update sent during start is not missed.
     * The semaphore starts with zero permits, so tryAcquire blocks until the listener releases it
     * or the timeout passes.
     */
    private fun waitUntilPointrIsRunning(pointr: Pointr) {
        val semaphore = Semaphore(0)
        // Releases the semaphore once pointr reports that it is running
        val pointrListener = object : PointrListener {
            override fun onStateUpdated(state: Pointr.State?) {
                if (state == Pointr.State.RUNNING) {
                    pointr.removeListener(this)
                    semaphore.release()
                }
            }
        }
        pointr.addListener(pointrListener)
        pointr.start()

        // If Pointr is already RUNNING once start returns, the wait is skipped.
        if (pointr.state == Pointr.State.RUNNING) {
            pointr.removeListener(pointrListener)
            return
        }

        // On a timeout the listener is removed here; on success it has already removed itself. The
        // caller continues either way, whether or not Pointr reached RUNNING.
        val waitSuccessful = semaphore.tryAcquire(pointrRunningTimeoutThresholdInMs, TimeUnit.MILLISECONDS)
        if (!waitSuccessful) pointr.removeListener(pointrListener)
    }

    protected abstract fun handleBroadcast(context: Context, intent: Intent)

    override fun onReceive(context: Context?, intent: Intent) {
        if (context == null) {
            Plog.e("Context is null, broadcast receiver will not work")
            return
        }

        // Only builds the log line; a missing action shows as "null", and missing categories or
        // data show as "none".
        val broadcastAction = if (intent.action == null) "null" else intent.action
        val intentCategories = if (intent.categories == null) "none" else intent.categories.joinToString(", ")
        val intentData = if (intent.data == null) "none" else intent.data.toString()
        Plog.i("Broadcast received - Action: $broadcastAction, Categories: $intentCategories, Data: $intentData")

        // Recovery runs before the readiness check, so a broadcast can first restart Pointr and
        // then be handled by the same call.
        recoverLastPointrStateIfNeeded(context)

        if (isReady()) {
            handleBroadcast(context, intent)
        } else {
            Plog.i("Pointr is not ready, not acting on received broadcast event")
        }
    }

    /**
     * Ready means Pointr is initialized and not OFF. A state reached after a recovery timeout
     * still counts, as long as it is not OFF.
     */
    protected fun isReady(): Boolean {
        val pointr = Pointr.getPointr()
        return pointr != null && pointr.state != Pointr.State.OFF
    }

    /**
     * Adds a listener to the broadcast receiver
     * Once the first listener is added, the broadcast receiver is registered to the system
     */
    fun addListener(context: Context, listener: T) {
        // Checked before adding, so registration happens only when the first listener arrives.
        if (advertiser.isListenersEmpty()) {
            registerReceiver(context)
        }

        advertiser.addListener(listener)
    }

    /**
     * Removes a listener from the broadcast receiver
     * Once the last listener is removed, the broadcast receiver is unregistered from the system
     */
    fun removeListener(context: Context, listener: T) {
        // Removed first, so the emptiness check sees the count after removal.
        advertiser.removeListener(listener)

        if (advertiser.isListenersEmpty()) {
            unregisterReceiver(context)
        }
    }

    /**
     * Marker type that bounds T; subclasses extend it with their own callbacks.
     */
    interface Listener
}
