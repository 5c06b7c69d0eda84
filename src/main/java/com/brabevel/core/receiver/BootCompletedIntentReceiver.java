package com.brabevel.core.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.brabevel.core.nativecore.wrappers.Plog;

/**
 * On each trigger, checks whether a location permission has been granted and logs an error if not.
 */
public class BootCompletedIntentReceiver extends PointrBroadcastReceiver {

    private static final String TAG = "BroadcastReceiver";

    /**
     * Intent of the alarm that wakes this receiver, which then recovers Pointr's last state.
     */
    public static Intent getWakeupIntent(Context context) {
        return new Intent(context, BootCompletedIntentReceiver.class);
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        // Permission is only checked and logged here. Nothing is started or retried.
        Plog.v("received a trigger.");

        // Neither fine nor coarse location permission is granted
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0
                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            Plog.e("Could not connect to google client, please give location permission to use the location tracking features of the Pointr-sdk");
        }
    }
}
