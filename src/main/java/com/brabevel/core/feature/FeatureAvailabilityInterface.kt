package com.brabevel.core.feature

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser

/**
 * Tracks the system features the SDK needs (Bluetooth, location, their permissions) and reports
 * their states to the native core.
 */
interface FeatureAvailabilityInterface : Advertiser<FeatureAvailabilityInterface.Listener> {
    fun start()

    fun stop()

    interface Listener : PTRListener
}
