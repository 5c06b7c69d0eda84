/*
 * Turns the listener interface that native code calls into a plain Kotlin completion lambda.
 */
package com.brabevel.core.beacon

class BeaconUuidsCallbackAdapter(val onComplete: (List<String>) -> Unit) : BeaconManagerImpl.BeaconUUIDsListener {

    override fun onBeaconUUIDs(beaconUUIDs: List<String>) {
        onComplete.invoke(beaconUUIDs)
    }

}
