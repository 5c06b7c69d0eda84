/*
 * Singleton receiver that turns Bluetooth adapter state changes, plus in-process scan failure and
 * restore broadcasts, into Listener callbacks. registerReceiver subscribes the same instance with
 * the context for system state changes and with LocalBroadcastManager for the three custom
 * actions, and unregisterReceiver undoes both. A shared atomic flag records whether Bluetooth is
 * treated as corrupted, so corruption is reported once until a restore broadcast clears it. Each
 * callback is submitted to a cached thread pool, so listeners run off the broadcast thread.
 */
package com.brabevel.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brabevel.core.nativecore.wrappers.Plog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothStateChangeReceiver extends PointrBroadcastReceiver<BluetoothStateChangeReceiver.Listener> {

    /**
     * Please use {@link  BluetoothAdapter}'s constants when dealing with states on {@link BluetoothState}
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.TYPE, ElementType.TYPE_USE})
    public @interface BluetoothState {
    }

    private static BluetoothStateChangeReceiver receiverInstance;

    /**
     * The next three are action names for local broadcasts. KEY_FOR_BLUETOOTH_INTENT_STRING_EXTRA
     * is the extra that holds an integer ScanCallback error code.
     */
    public static String ACTION_FOR_BLUETOOTH_SCAN_FAILED = "ON_SCAN_FAILED";
    public static String ACTION_FOR_BLUETOOTH_SCAN_START_FAILED = "ON_START_SCAN_FAILED";
    public static String ACTION_FOR_BLUETOOTH_RESTORED = "BLE_RESTORED";
    public static String KEY_FOR_BLUETOOTH_INTENT_STRING_EXTRA = "ERROR_CODE";

    /**
     * True after a corruption alert and false after a restore. Flipping it with compareAndSet
     * keeps concurrent broadcasts from sending duplicate alerts.
     */
    private final AtomicBoolean isBluetoothCorrupted = new AtomicBoolean(false);
    /**
     * The cached pool grows on demand, so a slow listener does not hold up others or the broadcast
     * thread.
     */
    private final ExecutorService listenersThreadPool = Executors.newCachedThreadPool();

    /**
     * Any value other than the four adapter states, such as BluetoothAdapter.ERROR, maps to
     * UNKNOWN.
     */
    public static String bluetoothStateToString(@BluetoothState int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                return "STATE_OFF";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "STATE_TURNING_OFF";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "STATE_TURNING_ON";
            case BluetoothAdapter.STATE_ON:
                return "STATE_ON";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls share one instance.
     */
    public static synchronized BluetoothStateChangeReceiver getInstance() {
        if (receiverInstance == null) {
            receiverInstance = new BluetoothStateChangeReceiver();
        }
        return receiverInstance;
    }

    /**
     * Dispatches bluetooth corruption alert when there is no Bluetooth hardware, or the BLE
     * application is misbehaving
     */
    private void notifyBluetoothCorrupted() {
        // Each listener's callback is only queued here, so advertise returns without waiting for
        // listeners to finish.
        advertiser.advertise(l -> listenersThreadPool.submit(l::onBluetoothCorrupted));
    }


    private void notifyBluetoothRestored() {
        advertiser.advertise(l -> listenersThreadPool.submit(l::onBluetoothRestored));
    }

    /**
     * @param state The new state. Valid values are:
     *              {@link BluetoothAdapter#STATE_OFF},
     *              {@link BluetoothAdapter#STATE_TURNING_ON},
     *              {@link BluetoothAdapter#STATE_ON},
     *              {@link BluetoothAdapter#STATE_TURNING_OFF},
     */
    private void notifyStateChange(@BluetoothState int state) {
        advertiser.advertise(l -> listenersThreadPool.submit(() -> l.onBluetoothStateChanged(state)));
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();

        // Handle which action was triggered
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra yields BluetoothAdapter.ERROR, which is passed to listeners like any
            // other state.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            notifyStateChange(state);
        }


        // Get which action was triggered
        if (action != null) {
            if (action.equalsIgnoreCase(ACTION_FOR_BLUETOOTH_SCAN_FAILED)) {
                // The default of -1 makes an intent without the extra count as a non-match.
                if (intent.getIntExtra(KEY_FOR_BLUETOOTH_INTENT_STRING_EXTRA, -1) == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                    // Bluetooth is corrupted
                    Plog.w("Detected a SCAN_FAILED_APPLICATION_REGISTRATION_FAILED.");

                    // Only the first failure after a healthy or restored state alerts. Repeated
                    // failures while already corrupted stay silent.
                    if (isBluetoothCorrupted.compareAndSet(false, true)) {
                        notifyBluetoothCorrupted();
                    }
                }
            } else if (action.equalsIgnoreCase(ACTION_FOR_BLUETOOTH_SCAN_START_FAILED)) {
                if (intent.getIntExtra(KEY_FOR_BLUETOOTH_INTENT_STRING_EXTRA, -1) == ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED) {
                    // Hardware is not supporting bluetooth
                    Plog.w("Detected a SCAN_FAILED_FEATURE_UNSUPPORTED");

                    if (isBluetoothCorrupted.compareAndSet(false, true)) {
                        notifyBluetoothCorrupted();
                    }
                }
            } else if (action.equalsIgnoreCase(ACTION_FOR_BLUETOOTH_RESTORED)) {
                // A restore is reported only if corruption was reported before; otherwise the
                // broadcast is ignored.
                if (isBluetoothCorrupted.compareAndSet(true, false)) {
                    notifyBluetoothRestored();
                }
            }
        }
    }

    /**
     * All three callbacks are invoked on pool threads, not on the thread that received the
     * broadcast.
     */
    public interface Listener extends PointrBroadcastReceiver.Listener {

        void onBluetoothCorrupted();

        void onBluetoothRestored();

        void onBluetoothStateChanged(@BluetoothState int newState);
    }

    @Override
    protected void registerReceiver(Context context) {
        // The superclass registration runs first, before the Bluetooth-specific filters are added.
        super.registerReceiver(context);

        // State change
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateChangeFilter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        // The adapter state change is a system broadcast, so it is registered through the context.
        // The custom actions below stay within the process.
        ContextCompat.registerReceiver(context, this, stateChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Corruption
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(this, new IntentFilter(ACTION_FOR_BLUETOOTH_SCAN_FAILED));
        localBroadcastManager.registerReceiver(this, new IntentFilter(ACTION_FOR_BLUETOOTH_SCAN_START_FAILED));
        localBroadcastManager.registerReceiver(this, new IntentFilter(ACTION_FOR_BLUETOOTH_RESTORED));
    }

    @Override
    protected void unregisterReceiver(Context context) {
        super.unregisterReceiver(context);

        // If the receiver is not registered with the context, this only logs and still goes on to
        // remove the LocalBroadcastManager registrations.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ex) {
            Plog.w("BT status receiver is not registered - cannot unregister : " + ex);
        }

        // Removes all three local registrations in one call, since they share this receiver
        // instance.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

}
