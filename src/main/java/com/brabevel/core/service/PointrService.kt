/*
 * Runs a foreground service whose start path checks permissions and obtains notification
 * parameters. Those come from the intent extra, or from SharedPreferences "PointrSDK" after a
 * restart with a null intent, and are saved for that case. After the checks it enters the
 * foreground, schedules a wakeup broadcast nine minutes ahead and returns START_STICKY. A stop
 * action sets stoppedIntentionally, and onDestroy and onTaskRemoved both route through
 * restartOrCancelAlarm. That method either clears the stored params and cancels the alarm, or
 * broadcasts a restart with the current params. The notification lives in the companion, so it is
 * shared by every service instance in the process.
 */
package com.brabevel.core.service

import android.Manifest.permission
import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.PointrServiceRestartReceiver
import com.brabevel.core.receiver.BootCompletedIntentReceiver
import com.brabevel.core.util.NotificationHelper
import com.brabevel.core.util.Utils

/**
 * A foreground service class to maintain IPS locationing.
 */
class PointrService : Service() {

    companion object {

        /**
         * Once built, this notification is reused for the life of the process, whatever params
         * later calls pass.
         */
        private var foregroundNotification: Notification? = null
        @JvmField
        val notificationId = PointrService::class.java.toString().hashCode()

        /**
         * The channel is created and a notification built only on the first call. Every later call
         * returns the cached one.
         */
        fun createForegroundNotification(applicationContext: Context, serviceParams: PointrServiceParams?): Notification {
            // Check if the foreground notification is set
            val manuallySetNotification = foregroundNotification
            if (manuallySetNotification != null) {
                return manuallySetNotification
            }

            // Create default notification
            NotificationHelper.createNotificationChannel(applicationContext, Pointr.NOTIFICATION_CHANNEL_ID)

            // Set-up the pending intent for default notification
            val pendingIntent = if (serviceParams != null) PendingIntent.getActivity(applicationContext, 0, Intent(applicationContext, serviceParams.targetActivity),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) else null

            // Set the default notification
            foregroundNotification = Utils.getForegroundServiceNotification(serviceParams, pendingIntent, applicationContext)

            return foregroundNotification!!
        }
    }

    /**
     * Set only by the stop action, this flag decides whether shutdown cancels the alarm or
     * requests a restart.
     */
    private var stoppedIntentionally = false
    /**
     * Created once per instance and reused, so each scheduling call replaces the earlier alarm for
     * the same intent instead of adding another.
     */
    private var restartPendingIntent: PendingIntent? = null
    private var serviceParams: PointrServiceParams? = null
    /**
     * Checks stop at the first missing permission, log which one it was, and return false.
     * Example: on Android 12 with location granted but BLUETOOTH_SCAN denied, the result is false.
     */
    private fun hasRequiredPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val foregroundLocationPermissionState = ContextCompat.checkSelfPermission(applicationContext, permission.FOREGROUND_SERVICE_LOCATION)
            if (foregroundLocationPermissionState != PackageManager.PERMISSION_GRANTED) {
                Plog.w("PointrService requires `" + permission.FOREGROUND_SERVICE_LOCATION + "` permission in AndroidManifest.xml")
                return false
            }
        }
        val locationPermissionState = ContextCompat.checkSelfPermission(applicationContext, permission.ACCESS_BACKGROUND_LOCATION)
        if (locationPermissionState != PackageManager.PERMISSION_GRANTED) {
            Plog.w("PointrService requires `" + permission.ACCESS_BACKGROUND_LOCATION + "` permission")
            return false
        }
        val fineLocationPermissionState = ContextCompat.checkSelfPermission(applicationContext, permission.ACCESS_FINE_LOCATION)
        val corseLocationPermissionState = ContextCompat.checkSelfPermission(applicationContext, permission.ACCESS_COARSE_LOCATION)
        // Either fine or coarse location is enough.
        if ((fineLocationPermissionState != PackageManager.PERMISSION_GRANTED) && (corseLocationPermissionState != PackageManager.PERMISSION_GRANTED)) {
            Plog.w("PointrService requires `" + permission.ACCESS_FINE_LOCATION + "` or `" + permission.ACCESS_COARSE_LOCATION + "` permission")
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val bleScanPermissionState = ContextCompat.checkSelfPermission(applicationContext, permission.BLUETOOTH_SCAN)
            if ((bleScanPermissionState != PackageManager.PERMISSION_GRANTED)) {
                Plog.w("PointrService requires `" + permission.BLUETOOTH_SCAN + "` permission")
                return false
            }
        }
        return true
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()

        Plog.d("onDestroy")
        restartOrCancelAlarm()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // If the service was launched with startForegroundService, it must call startForeground
        // soon after starting. So it enters the foreground even when it is about to stop, and any
        // RuntimeException is logged rather than thrown.
        if (!hasRequiredPermissions()) {
            try {
                startForeground(notificationId, createForegroundNotification(applicationContext, serviceParams))
            } catch (e: RuntimeException) {
                Plog.e("Exception while starting Acme Foreground Service: " + e.message)
            }
            stopSelf()
            return Service.START_NOT_STICKY
        }
        // Marking the stop as intentional makes onDestroy cancel the alarm and clear stored params
        // instead of broadcasting a restart.
        if (intent != null && intent.action == "ACTION_POINTR_SERVICE_STOP") {
            stoppedIntentionally = true
            stopSelf()
            return Service.START_NOT_STICKY
        }
        // A null intent is what the system delivers when it recreates a START_STICKY service, so
        // params come from storage.
        if (intent == null) {
            Plog.d("Intent is null. Will try to read from storage")
            val sp = applicationContext.getSharedPreferences("PointrSDK", Context.MODE_PRIVATE)
            val paramsString = sp.getString("POINTR_SERVICE_PARAMS", null)
            if (paramsString == null || paramsString.isEmpty()) {
                Plog.w("Service restarted with null intent and params is not available. Either storage is corrupted or a system error occurred!")
                stopSelf()
                return Service.START_NOT_STICKY
            } else {
                Plog.d("Intent was null but, notification params recovered")
                serviceParams = PointrServiceParams.fromJson(paramsString)
                // fromJson returns null on malformed JSON, and isValid rejects the invalidParams
                // sentinel.
                if (serviceParams == null || !serviceParams!!.isValid()) {
                    Plog.e(PointrServiceParams::class.java.toString() + " is null. Can't start foreground service")
                    serviceParams = null
                    stopSelf()
                    return Service.START_NOT_STICKY
                }
            }
        } else {
            serviceParams = intent.getParcelableExtra("POINTR_SERVICE_PARAMS")
            if (serviceParams == null || !serviceParams!!.isValid()) {
                Plog.w("PointrServiceParams can't be null. Can't properly start foreground service")
                serviceParams = null
                stopSelf()
                return Service.START_NOT_STICKY
            }

            Plog.d("Notification params available. params = " + if (serviceParams == null) null else serviceParams!!.serialize())

            // For later use.
            val params = serviceParams
            val sp = applicationContext.getSharedPreferences("PointrSDK", Context.MODE_PRIVATE)
            val editor = sp.edit()
            // Saved so that a later null-intent restart can recover it in the branch above.
            editor.putString("POINTR_SERVICE_PARAMS", params!!.serialize())
            editor.apply()
        }
        if (!hasRequiredPermissions()) {
            try {
                startForeground(notificationId, createForegroundNotification(applicationContext, serviceParams))
            } catch (e: RuntimeException) {
                Plog.e("Exception while starting Acme Foreground Service: " + e.message)
            }
            // Clearing the params keeps restartOrCancelAlarm from broadcasting a restart when this
            // stop leads to onDestroy.
            serviceParams = null
            stopSelf()
            return Service.START_NOT_STICKY
        }
        try {
            // If a notification was cached earlier, even one built without params, it is reused
            // here unchanged.
            startForeground(notificationId, createForegroundNotification(applicationContext, serviceParams))
        } catch (e: RuntimeException) {
            Plog.e("Exception while starting Acme Foreground Service: " + e.message)
        }

        // Schedule a wakeup alarm
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmManager == null) {
            Plog.w("AlarmManager is null. Can't set wakeup alarm")
        } else {
            // 540 × 1000 = 540000 ms past now, measured on the elapsed-since-boot clock that the
            // alarm type below uses.
            val restartTime = SystemClock.elapsedRealtime() + 540 * 1000 // 9 minutes
            if (restartPendingIntent == null) {
                restartPendingIntent =
                        PendingIntent.getBroadcast(
                                applicationContext,
                                0,
                                BootCompletedIntentReceiver.getWakeupIntent(applicationContext),
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
            }
            // A one-shot alarm that can fire during Doze. Each onStartCommand pushes it another
            // nine minutes out.
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, restartTime, restartPendingIntent!!)
        }
        // Sticky return lets the system recreate the service with a null intent, which the storage
        // branch handles.
        return Service.START_STICKY
    }

    /**
     * Runs when the app's task is removed from recents, and takes the same restart-or-cancel path
     * as onDestroy.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        Plog.d("onTaskRemoved")
        restartOrCancelAlarm()
    }

    private fun restartOrCancelAlarm() {
        if (stoppedIntentionally) {
            Plog.v("Service is intentionally stopped. Won't trigger restart")
            val sp = applicationContext.getSharedPreferences("PointrSDK", Context.MODE_PRIVATE)
            val editor = sp.edit()
            // With the stored params gone, a later null-intent restart stops at the empty-params
            // check.
            editor.remove("POINTR_SERVICE_PARAMS")
            editor.apply()
            if (restartPendingIntent != null) {
                val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                if (alarmManager == null) {
                    Plog.w("AlarmManager is null. Can't set wakeup alarm")
                } else {
                    // Only an alarm scheduled by this instance can be cancelled, because
                    // restartPendingIntent is set only in onStartCommand.
                    alarmManager.cancel(restartPendingIntent!!)
                }
            } else {
                Plog.v("Alarm is not set previously. Can't cancel")
            }
        } else {
            Plog.v(PointrService::class.java.toString() + " should restart")
            // Both onDestroy and onTaskRemoved reach this branch, each with whatever params the
            // last onStartCommand kept.
            val params = serviceParams
            if (params != null) {
                Plog.v("Will restart with params =  " + params.serialize())
                applicationContext.sendBroadcast(PointrServiceRestartReceiver.getBroadcast(params))
            } else {
                Plog.d("Params are null. Can't restart " + PointrService::class.java.toString() + " ")
            }
        }
    }
}
