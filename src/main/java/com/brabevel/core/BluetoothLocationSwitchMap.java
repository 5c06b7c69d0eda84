/*
 * Builds two lookup tables that turn a BluetoothPermissionState or LocationPermissionState ordinal
 * into a fixed case number from 1 to 3. Both are filled once in the static initializer and never
 * reassigned. Any constant not listed keeps the array default of 0.
 */
package com.brabevel.core;

import com.brabevel.core.management.BluetoothPermissionState;
import com.brabevel.core.management.LocationPermissionState;

public abstract class BluetoothLocationSwitchMap {
    public static final int[] $SwitchMap$com$brabevel$core$management$BluetoothPermissionState;
    public static final int[] $SwitchMap$com$brabevel$core$management$LocationPermissionState;

    static {
        // Sizing by values().length gives every constant a slot, so ordinal() never goes past the
        // end. For example, Ineligible gets 2 and any unlisted state reads 0.
        int[] bluetoothOrdinals = new int[BluetoothPermissionState.values().length];
        try {
            // If a listed constant does not exist at runtime, the NoSuchFieldError is swallowed,
            // its slot stays 0, and loading the class still succeeds.
            bluetoothOrdinals[BluetoothPermissionState.Granted.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            bluetoothOrdinals[BluetoothPermissionState.Ineligible.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            bluetoothOrdinals[BluetoothPermissionState.Indeterminate.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brabevel$core$management$BluetoothPermissionState = bluetoothOrdinals;
        // The location table uses the same scheme: Always is 1, WhileInUse is 2 and Indeterminate
        // is 3.
        int[] locationOrdinals = new int[LocationPermissionState.values().length];
        try {
            locationOrdinals[LocationPermissionState.Always.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            locationOrdinals[LocationPermissionState.WhileInUse.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            locationOrdinals[LocationPermissionState.Indeterminate.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brabevel$core$management$LocationPermissionState = locationOrdinals;
    }
}
