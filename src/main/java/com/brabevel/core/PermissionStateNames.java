/*
 * Turns an integer state code into an upper-case label for display or logging.
 */
package com.brabevel.core;

final public class PermissionStateNames {
    public static final PermissionStateNames INSTANCE = new PermissionStateNames();

    public static String getStateName(int state) {
        switch (state) {
            case 2:
                return "OFF";
            case 3:
                return "ON";
            case 4:
                return "WHILE_IN_USE";
            case 5:
                return "ALWAYS";
            case 6:
                return "UNSUPPORTED";
            case 8:
                return "DENIED";
            case 9:
                return "CORRUPTED";
            case 10:
                return "BLE_CORRUPTED";
            case 11:
                return "PROVISIONAL";
            // Codes with no case fall here, including 0, 1, 7 and negatives. For example, 7 gives
            // "UNKNOWN(7)", so the method never returns null.
            default: return "UNKNOWN(" + state + ")";
        }
    }
}
