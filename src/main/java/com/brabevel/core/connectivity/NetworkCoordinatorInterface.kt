package com.brabevel.core.connectivity

/**
 * Keeps the native core informed of network availability while started.
 */
interface NetworkCoordinatorInterface {
    fun start()

    fun stop()
}
