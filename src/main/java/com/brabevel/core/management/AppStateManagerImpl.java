/*
 * Feeds the native app state manager with the Android process lifecycle and the battery state, and
 * registers listeners through native methods. The constructor calls start. Start moves itself onto
 * the UI thread and pushes the current lifecycle state as a numeric code plus a battery snapshot.
 * It then subscribes to lifecycle events and to the battery change receiver for later updates.
 * Stop removes both subscriptions. Both methods re-post themselves to the UI thread when called
 * elsewhere, so the stopped flag is only read and written there.
 */
package com.brabevel.core.management;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brabevel.core.AbstractListenerAdvertiser;
import com.brabevel.core.management.models.BatteryInfo;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.receiver.BatteryLevelChangeReceiver;
import com.brabevel.core.util.BatteryUtils;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.PointrExecutor;

class AppStateManagerImpl extends AbstractListenerAdvertiser<AppStateManager.Listener> implements AppStateManager, LifecycleEventObserver, BatteryLevelChangeReceiver.Listener {

    private final PointrExecutor executor = new PointrExecutor("AppStateManagerThread", 10);
    /**
     * Starts true so the first start proceeds; start sets it false and returns early while it
     * stays false, so repeated starts do not register observers twice, and stop resets it.
     */
    private boolean stopped = true;
    private final Context context;

    private native void onAppStateChanged0(CppSharedPtr nativeManagerRef, int appState);

    private void addLifecycleObserver() {
        final androidx.lifecycle.Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        lifecycle.addObserver(this);
    }

    private native int getAppState0(CppSharedPtr nativeAppStateManagerRef);

    private native void onBatteryLevelChanged0(CppSharedPtr nativeAppStateManagerRef, float batteryLevel);
    private native void onChargingStatusChanged0(CppSharedPtr nativeAppStateManagerRef, int chargingStatus);

    AppStateManagerImpl(@NonNull final CppSharedPtr nativeRef, final  Context context) {
        super(nativeRef);
        // Must be assigned before start runs, since start reads the context for the battery
        // snapshot and the receiver registration.
        this.context = context;
        this.start();
    }

    @Override
    public final int getAppState() {
        return getAppState0(nativeRef);
    }

    @Override
    public final void onBatteryChange(@Nullable final BatteryInfo batteryInfo) {
        // A null snapshot is only logged and nothing is sent; otherwise level and charging state
        // go to native as two separate calls, level first.
        if (batteryInfo == null) {
            Plog.w("Battery Info is null.");
            return;
        }
        onBatteryLevelChanged0(nativeRef, batteryInfo.getBatteryLevel());
        onChargingStatusChanged0(nativeRef, batteryInfo.getChargingState());
    }

    @Override
    public final void onStateChanged(@NonNull final androidx.lifecycle.LifecycleOwner source, @NonNull final androidx.lifecycle.Lifecycle.Event event) {

        Plog.v("Application State changed to " + event.name());

        // Lifecycle events are passed to native as numeric app state codes
        switch (event) {
            // Mapping used here: create 1, start 7, resume 2, pause 8, stop 3; ON_DESTROY and
            // ON_ANY match no case, so nothing is sent for them.
            case ON_CREATE:
                onAppStateChanged0(nativeRef, 1);
                break;
            case ON_START:
                onAppStateChanged0(nativeRef, 7);
                break;
            case ON_RESUME:
                onAppStateChanged0(nativeRef, 2);
                break;
            case ON_PAUSE:
                onAppStateChanged0(nativeRef, 8);
                break;
            case ON_STOP:
                onAppStateChanged0(nativeRef, 3);
                break;
        }
    }

    @Override
    public final void start() {
        // Off the UI thread the call is re-queued there and this invocation ends, so the rest of
        // start only runs on the UI thread.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread(this::start);
            return;
        }
        if (!stopped) {
            return;
        }
        stopped = false;
        final androidx.lifecycle.Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        final androidx.lifecycle.Lifecycle.State state = lifecycle.getCurrentState();
        // The initial state reuses the event codes: INITIALIZED and CREATED both send 1 like
        // ON_CREATE, and DESTROYED sends 3 like ON_STOP, so native gets a state even before any
        // lifecycle event arrives.
        switch (state) {
            case DESTROYED:
                Plog.v("Application State initially is DESTROYED");
                onAppStateChanged0(nativeRef, 3);
                break;
            case INITIALIZED:
                Plog.v("Application State initially is INITIALIZED");
                onAppStateChanged0(nativeRef, 1);
                break;
            case CREATED:
                Plog.v("Application State initially is CREATED");
                onAppStateChanged0(nativeRef, 1);
                break;
            case STARTED:
                Plog.v("Application State initially is STARTED");
                onAppStateChanged0(nativeRef, 7);
                break;
            case RESUMED:
                Plog.v("Application State initially is RESUMED");
                onAppStateChanged0(nativeRef, 2);
                break;
        }
        // Pushes a battery snapshot before the receiver listener is added, so native has values
        // from the moment start completes.
        final BatteryInfo batteryInfo = BatteryUtils.obtainBatteryInfo(context);
        onBatteryChange(batteryInfo);
        executor.runOnUiThread(this::addLifecycleObserver);
        BatteryLevelChangeReceiver.getInstance().addListener(context, this);
    }

    @Override
    public final void stop() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread(this::stop);
            return;
        }
        // Stop does not check stopped, so a second call only repeats the removals; setting stopped
        // last lets a later start register everything again.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        BatteryLevelChangeReceiver.getInstance().removeListener(context, this);
        stopped = true;
    }

    @Override
    protected native void removeListener0(@NonNull CppSharedPtr nativeAppStateManagerRef, @NonNull CppSharedPtr nativeListenerRef);

    @NonNull
    @Override
    protected native CppSharedPtr addListener0(@NonNull CppSharedPtr nativeAppStateManagerRef, @NonNull AppStateManager.Listener listener);
}
