/*
 * Maps each BluetoothServiceState ordinal to a case number: On is 1, Off is 2 and Corrupted is 3.
 * Any other constant reads 0, and a listed constant missing at runtime leaves its slot at 0
 * without failing class loading.
 */
package com.brabevel.core;

import com.brabevel.core.management.BluetoothServiceState;

public abstract class BluetoothServiceSwitchMap {
    public static final int[] $SwitchMap$com$brabevel$core$management$BluetoothServiceState;

    static {
        int[] ordinals = new int[BluetoothServiceState.values().length];
        try {
            ordinals[BluetoothServiceState.On.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BluetoothServiceState.Off.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BluetoothServiceState.Corrupted.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brabevel$core$management$BluetoothServiceState = ordinals;
    }
}
