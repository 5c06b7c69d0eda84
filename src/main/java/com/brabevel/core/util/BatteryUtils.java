package com.brabevel.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brabevel.core.management.models.BatteryInfo;
import com.brabevel.core.nativecore.wrappers.Plog;

/**
 * Utility class for retrieving battery information from the device.
 */
public final class BatteryUtils {

    private BatteryUtils() {
        // Utility class, prevent instantiation
    }

    /**
     * Obtains the current battery information from the device.
     *
     * @param context Application context to access battery status
     * @return BatteryInfo object containing the current battery level and plug status,
     *         or null if the battery changed event is not available
     */
    @Nullable
    public static BatteryInfo obtainBatteryInfo(@NonNull Context context) {
        Context applContext = context.getApplicationContext();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver this only returns the last sticky battery intent.
        Intent batteryChangedIntent = ContextCompat.registerReceiver(applContext, null, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (batteryChangedIntent == null) {
            Plog.w("android.intent.action.BATTERY_CHANGED not found in matching filters");
            return null;
        }

        int status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        // Mapping battery status to a device plug type code:
        // 0 unknown, 1 unplugged, 2 AC, 3 USB, 4 wireless.
        // "FULL" status is treated like "CHARGING".
        final int pluggedType;
        if (status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL) {
            pluggedType = 1;
        } else {
            int chargePlug = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            switch (chargePlug) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    pluggedType = 2;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    pluggedType = 3;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    pluggedType = 4;
                    break;
                default:
                    Plog.w("Unexpected plug type. Setting to UNKNOWN");
                    pluggedType = 0;
            }
        }

        int level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float batteryLevel = (float) level / scale;

        return new BatteryInfo(pluggedType, batteryLevel);
    }
}
