/*
 * Connects a native network coordinator to Android connectivity. At construction it gives the
 * native side a new NetworkService for HTTP, and while started it listens to the proxy and passes
 * each internet-availability change into native code. An atomic flag makes start and stop
 * idempotent, so repeated or racing calls add or remove this listener at most once per transition.
 */
package com.brabevel.core.connectivity

import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.CppSharedPtr
import java.util.concurrent.atomic.AtomicBoolean

class NetworkCoordinator(
    private val cppNetworkCoordinator: CppSharedPtr,
    private val networkProxy: NetworkProxyInterface
) : NetworkProxyInterface.Listener, NetworkCoordinatorInterface {

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }

    internal val started: AtomicBoolean = AtomicBoolean(false)

    init {
        // Only the native handle of the new NetworkService is passed on; this class keeps no
        // reference to the Kotlin object.
        setNetworkService0(cppNetworkCoordinator, NetworkService().cppSharedPtr)
    }

    override fun onConnectionStateChange(isNetworkAvailable: Boolean) {
        Plog.v("Connection state change. New isNetworkAvailable = ${isNetworkAvailable}")
        setHasInternet0(cppNetworkCoordinator, isNetworkAvailable)
    }

    private external fun setNetworkService0(cppNetworkCoordinator: CppSharedPtr, cppNetworkService: CppSharedPtr)

    override fun start() {
        // compareAndSet lets only the caller that flips false to true register; a second start
        // just logs.
        if (!started.compareAndSet(false, true)) {
            Plog.v("${NetworkCoordinator::class.java} is already started")
            return
        }
        networkProxy.addListener(this)
    }

    override fun stop() {
        if (!started.compareAndSet(true, false)) {
            Plog.v("${NetworkCoordinator::class.java} is already stopped")
            return
        }
        networkProxy.removeListener(this)
    }

    private external fun setHasInternet0(
        cppNetworkCoordinator: CppSharedPtr,
        hasNetwork: Boolean
    )

}
