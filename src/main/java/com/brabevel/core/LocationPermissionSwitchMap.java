/*
 * Maps each LocationPermissionState ordinal to a case number: WhileInUse is 1, Always is 2 and
 * Indeterminate is 3. The first two are in the opposite order from the location table in
 * BluetoothLocationSwitchMap. Unlisted or missing constants read 0.
 */
package com.brabevel.core;

import com.brabevel.core.management.LocationPermissionState;

public abstract class LocationPermissionSwitchMap {
    public static final int[] $SwitchMap$com$brabevel$core$management$LocationPermissionState;

    static {
        int[] ordinals = new int[LocationPermissionState.values().length];
        try {
            ordinals[LocationPermissionState.WhileInUse.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[LocationPermissionState.Always.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[LocationPermissionState.Indeterminate.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brabevel$core$management$LocationPermissionState = ordinals;
    }
}
