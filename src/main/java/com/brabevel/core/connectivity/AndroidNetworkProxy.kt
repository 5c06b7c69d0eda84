/*
 * Watches the device's default network through ConnectivityManager and passes changes on to
 * registered listeners, but only while at least one listener exists. The first addListener starts
 * a background HandlerThread, registers networkCallback on its Handler and at once reports the
 * current internet state. Later listeners are simply added. When removeListener leaves the set
 * empty, releaseNetworkCallbacks unregisters the callback and discards the thread and handler, so
 * the next first listener builds them again.
 */
package com.brabevel.core.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import com.brabevel.core.ConnectivityNetworkCallback
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.extensions.isInternetAvailable
import com.brabevel.core.util.internal.advertise

open class AndroidNetworkProxy(private val context: Context) : PTRAdvertiserImpl<NetworkProxyInterface.Listener>(), NetworkProxyInterface {

    fun releaseNetworkCallbacks() {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.let {
            try {
                // This throws IllegalArgumentException if the callback isn't registered, for
                // example on a second release or when registration was skipped; the error is
                // logged, not rethrown.
                it.unregisterNetworkCallback(networkCallback)
            } catch (e: IllegalArgumentException) {
                Plog.w("Error during unregistering network callback: ${e.message}")
            }
        }
        if (callbackThread?.isAlive == true) {
            callbackThread?.interrupt()
            // quitSafely lets already-due messages run before the looper stops, and nulling the
            // field makes addListener's null check create a new thread next time.
            callbackThread?.quitSafely()
        }
        callbackThread = null

        // Clears anything still queued on the old handler before the reference is dropped.
        callbackHandler?.removeCallbacksAndMessages(null)
        callbackHandler = null
    }

    private var callbackThread: HandlerThread? = null
    private var callbackHandler: Handler? = null

    override fun addListener(listener: NetworkProxyInterface.Listener) {
        // Checked before the add, so only the step from zero listeners to one sets up monitoring.
        if (isListenersEmpty()) {
            super.addListener(listener)

            if (callbackThread == null) {
                callbackThread = HandlerThread(
                    NetworkCoordinator::class.java.toString(),
                    Process.THREAD_PRIORITY_BACKGROUND
                )
                callbackThread?.start()
                // getLooper waits until the started thread has prepared its looper, so the Handler
                // delivers network callbacks on that background thread.
                callbackHandler = callbackThread?.looper?.let { Handler(it) }
            }
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            // Registration is skipped if there is no handler or no connectivity service, but the
            // initial state below is still reported.
            if (callbackHandler != null && connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(
                    networkCallback,
                    callbackHandler!!
                )
            }

            // Report the current connectivity state right away to the first subscriber
            advertise { listener: NetworkProxyInterface.Listener ->
                listener.onConnectionStateChange(
                    context.isInternetAvailable()
                )
            }
        } else {
            // Monitoring is already running, so a later listener gets no immediate state report
            // and waits for the next change.
            super.addListener(listener)
        }
    }

    override fun removeListener(listener: NetworkProxyInterface.Listener) {
        super.removeListener(listener)
        if (isListenersEmpty()) {
            releaseNetworkCallbacks()
        }
    }

    /**
     * Created once for each proxy and given this proxy; unregistering works only with the same
     * instance that was registered.
     */
    private val networkCallback = ConnectivityNetworkCallback(this)
}
