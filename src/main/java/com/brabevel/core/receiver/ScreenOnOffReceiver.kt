/*
 * Singleton receiver that turns screen-off and screen-on broadcasts into onScreenStateChanged
 * calls on every listener, passing true for off and false for on. Through the base class's
 * listener bookkeeping, it is registered, not exported, only while at least one listener is
 * attached. Events are forwarded only when the base class finds Pointr ready.
 */
package com.brabevel.core.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.brabevel.core.util.internal.advertise

internal class ScreenOnOffReceiver: PointrBroadcastReceiver<ScreenOnOffReceiver.Listener>() {

    interface Listener: PointrBroadcastReceiver.Listener {
        fun onScreenStateChanged(isScreenOff: Boolean)
    }

    companion object {
        /**
         * One shared instance, so the object that is unregistered is the same one that was
         * registered.
         */
        private var instance: ScreenOnOffReceiver? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): ScreenOnOffReceiver {
            if (instance == null) {
                instance = ScreenOnOffReceiver()
            }

            return instance!!
        }
    }

    /**
     * Actions other than screen off and screen on are ignored.
     */
    override fun handleBroadcast(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_SCREEN_OFF) {
            advertiser.advertise { it.onScreenStateChanged(true) }
        } else if (intent.action == Intent.ACTION_SCREEN_ON) {
            advertiser.advertise { it.onScreenStateChanged(false) }
        }
    }

    override fun registerReceiver(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        ContextCompat.registerReceiver(context, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun unregisterReceiver(context: Context) {
        // Unregisters this same instance, which registerReceiver registered on the first listener.
        context.unregisterReceiver(this)
    }

}
