/*
 * Single feature switch whose check always reports enabled.
 */
package com.valsafen.android.internal.hesp2;

public class FeatureFlags {

    public static boolean isEnabled() {
        return true;
    }
}
