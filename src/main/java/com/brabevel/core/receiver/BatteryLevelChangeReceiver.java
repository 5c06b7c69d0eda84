/*
 * Singleton receiver for power connected, power disconnected, battery low and battery okay
 * broadcasts. On any of them it reads the current battery state from the context, not from the
 * intent. It then advertises that BatteryInfo to listeners through the inherited advertiser.
 */
package com.brabevel.core.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.brabevel.core.management.models.BatteryInfo;
import com.brabevel.core.util.BatteryUtils;

public class BatteryLevelChangeReceiver extends PointrBroadcastReceiver<BatteryLevelChangeReceiver.Listener> {

    public interface Listener extends PointrBroadcastReceiver.Listener {
        void onBatteryChange(BatteryInfo batteryInfo);
    }

    private static BatteryLevelChangeReceiver receiver;

    /**
     * Lazily creates the shared instance. The second null check inside the lock stops two threads
     * that both saw null from each building a receiver.
     */
    public static BatteryLevelChangeReceiver getInstance() {
        if (receiver == null) {
            synchronized (BatteryLevelChangeReceiver.class) {
                if (receiver == null) {
                    receiver = new BatteryLevelChangeReceiver();
                }
            }
        }
        return receiver;
    }

    private void notifyBatteryInfo(BatteryInfo batteryInfo) {
        advertiser.advertise(l -> l.onBatteryChange(batteryInfo));
    }

    @Override
    protected void registerReceiver(Context ctx) {
        IntentFilter batteryLevelChangeFilter = new IntentFilter();
        batteryLevelChangeFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryLevelChangeFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryLevelChangeFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryLevelChangeFilter.addAction(Intent.ACTION_BATTERY_OKAY);


        // Registered as not exported; system broadcasts such as these power actions are still
        // delivered.
        ContextCompat.registerReceiver(ctx, this, batteryLevelChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        // The action is ignored, so every matching broadcast yields a fresh full reading. For
        // example, a power-connected broadcast reports the whole current battery state, not just
        // the plug event.
        BatteryInfo batteryInfo = BatteryUtils.obtainBatteryInfo(context);
        notifyBatteryInfo(batteryInfo);
    }
}
