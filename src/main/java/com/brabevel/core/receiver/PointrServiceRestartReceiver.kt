/*
 * Restarts Pointr's foreground service when it receives the intent built by getBroadcast. It reads
 * the params back from that intent's extra and the CPU flag from Pointr's key-value store. It does
 * nothing when the action differs, when Pointr is not initialized, or when the params extra is
 * missing.
 */
package com.brabevel.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.brabevel.core.management.Pointr
import com.brabevel.core.service.PointrServiceParams

class PointrServiceRestartReceiver : BroadcastReceiver() {

    companion object {
        private const val RESTART_ACTION = "com.brabevel.core.receiver.RESTART_ACTION"
        private const val BUNDLE_PARAMS = "BUNDLE_PARAMS"

        /**
         * The intent carries only the action and the params as a Parcelable extra under
         * BUNDLE_PARAMS.
         */
        fun getBroadcast(params: PointrServiceParams): Intent = Intent(RESTART_ACTION).also {
            it.putExtra(BUNDLE_PARAMS, params)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null && intent.action == RESTART_ACTION) {
            val pointr = Pointr.getPointr() ?: return
            // API 33 and later use the typed getParcelableExtra; older versions use the untyped
            // form.
            val params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(BUNDLE_PARAMS, PointrServiceParams::class.java)
            } else {
                intent.getParcelableExtra<PointrServiceParams>(BUNDLE_PARAMS)
            }

            if (params == null) return

            // The same flag that PointrBroadcastReceiver reads when it restarts the service.
            val keepCpuOn = pointr.keyValueStore.getBoolean("POINTR_KEEP_CPU_ON")

            pointr.startAsForegroundService(params, keepCpuOn)
        }
    }
}
