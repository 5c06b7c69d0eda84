/*
 * Maps each BluetoothPermissionState ordinal to a case number in its own order: Granted is 1,
 * Indeterminate is 2 and Ineligible is 3. Unlisted constants read 0, and a constant missing at
 * runtime is skipped through the NoSuchFieldError catch.
 */
package com.brabevel.core;

import com.brabevel.core.management.BluetoothPermissionState;

public abstract class BluetoothPermissionSwitchMap {
    public static final int[] $SwitchMap$com$brabevel$core$management$BluetoothPermissionState;

    static {
        int[] ordinals = new int[BluetoothPermissionState.values().length];
        try {
            ordinals[BluetoothPermissionState.Granted.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BluetoothPermissionState.Indeterminate.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BluetoothPermissionState.Ineligible.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brabevel$core$management$BluetoothPermissionState = ordinals;
    }
}
