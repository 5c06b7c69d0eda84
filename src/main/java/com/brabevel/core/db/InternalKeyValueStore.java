/*
 * Adapts a native key-value store to the KeyValueStore interface, using two separate sets of
 * entries reached through different native calls. In plain entries every type is written as a
 * string and parsed back on read. In "common" entries, booleans and longs travel as doubles, and
 * strings and objects stay textual. Objects in both sets go through Gson as JSON. Getters turn
 * native and parse failures into a logged warning and a fixed sentinel such as false, null,
 * Double.MIN_VALUE or Long.MIN_VALUE, so a stored value equal to the sentinel reads the same as a
 * missing key.
 */
package com.brabevel.core.db;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.CppSharedPtr;

/**
 * Implementation of {@link KeyValueStore}
 */
public final class InternalKeyValueStore implements KeyValueStore {

    /**
     * Handle passed unchanged as the first argument of every native call in this class.
     */
    public final CppSharedPtr nativePointer;
    /**
     * A single Gson instance per store, shared by the plain and the common object methods.
     */
    public final Gson gson;

    static {
        // Runs when the class initializes, so it precedes every native method call made through
        // this class.
        Pointr.loadLibrary();
    }

    public InternalKeyValueStore(CppSharedPtr nativePointer) {
        this.nativePointer = nativePointer;
        this.gson = new Gson();
    }

    private native void deleteValue0(CppSharedPtr nativeKeyValueStoreRef, String key);
    private native String getValue0(CppSharedPtr nativeKeyValueStoreRef, String key);
    private native void putValue0(CppSharedPtr nativeKeyValueStoreRef, String key, String value);
    private native double getCommonDoubleValue0(CppSharedPtr nativeKeyValueStoreRef, String key, double defaultValue);
    private native String getCommonStringValue0(CppSharedPtr nativeKeyValueStoreRef, String key);
    private native void putCommonDoubleValue0(CppSharedPtr nativeKeyValueStoreRef, String key, double value);
    private native void putCommonStringValue0(CppSharedPtr nativeKeyValueStoreRef, String key, String value);

    @Override
    public final void deleteValue(final String key) {
        deleteValue0(nativePointer, key);
    }

    @Override
    public final boolean getBoolean(final String key) {
        // A null from getString maps straight to false; otherwise only a case-insensitive "true"
        // gives true, so "1" or "yes" read as false.
        final String valueString = getString(key);
        if (valueString == null) {
            return false;
        }
        try {
            return Boolean.parseBoolean(valueString);
        } catch (NumberFormatException e) {
            Plog.w("Can not parse stored boolean");
            return false;
        }
    }

    @Override
    public final boolean getCommonBoolean(final String key) {
        try {
            // The third argument is the default given to the native lookup; putCommonBoolean
            // writes 1 or 0, and only exactly 1.0 counts as true, so a value stored via
            // putCommonDouble as 0.5 reads as false.
            final double returnedValue = getCommonDoubleValue0(nativePointer, key, 0);
            return returnedValue == 1.0;
        } catch (Error | Exception error) {
            Plog.w("Error retrieving common value with key = " + key + " \n Error =  " + error.getMessage());
            return false;
        }
    }

    @Override
    public final double getCommonDouble(final String key) {
        try {
            return getCommonDoubleValue0(nativePointer, key, Double.MIN_VALUE);
        } catch (Error | Exception error) {
            Plog.w("Error retrieving common value with key = " + key + " \n Error =  " + error.getMessage());
            return Double.MIN_VALUE;
        }
    }

    @Override
    public final long getCommonLong(final String key) {
        try {
            // Long.MIN_VALUE (-2^63) is exactly representable as a double, so this default
            // survives the trip through the native double and the cast back to long.
            return (long) getCommonDoubleValue0(nativePointer, key, Long.MIN_VALUE);
        } catch (Error | Exception error) {
            Plog.w("Error retrieving common value with key = " + key + " \n Error =  " + error.getMessage());
            return Long.MIN_VALUE;
        }
    }

    @Override
    public final Object getCommonObject(final String key, final Class valueType) {
        final String valueString = getCommonString(key);
        try {
            // A null from getCommonString passes into Gson, whose fromJson returns null for a null
            // string, so that case yields null without reaching the catch; getObject follows the
            // same path.
            return gson.fromJson(valueString, valueType);
        } catch (JsonSyntaxException e) {
            Plog.w("Could not parse persisted object. Error message: " + e.getMessage());
            return null;
        }
    }

    @Override
    public final String getCommonString(final String key) {
        try {
            return getCommonStringValue0(nativePointer, key);
        } catch (Error | Exception error) {
            Plog.w("Error retrieving common value with key = " + key + " \n Error =  " + error.getMessage());
            return null;
        }
    }

    @Override
    public final double getDouble(final String key) {
        final String valueString = getString(key);
        if (valueString == null) {
            return Double.MIN_VALUE;
        }
        try {
            // Parses the Double.toString text that putDouble writes, e.g. "1.5" becomes 1.5;
            // Double.MIN_VALUE is returned for both a null and an unparseable value.
            return Double.parseDouble(valueString);
        } catch (NumberFormatException e) {
            Plog.w("Can not parse stored double");
            return Double.MIN_VALUE;
        }
    }

    @Override
    public final long getLong(final String key) {
        final String valueString = getString(key);
        if (valueString == null) {
            return Long.MIN_VALUE;
        }
        try {
            // Only plain decimal integers parse, e.g. "42"; text written by putDouble such as
            // "42.0" fails here and returns Long.MIN_VALUE.
            return Long.parseLong(valueString);
        } catch (NumberFormatException e) {
            Plog.w("Can not parse stored long");
            return Long.MIN_VALUE;
        }
    }

    @Override
    public final Object getObject(final String key, final Class valueType) {
        final String valueString = getString(key);
        try {
            return gson.fromJson(valueString, valueType);
        } catch (JsonSyntaxException e) {
            Plog.w("Could not parse persisted object. Error message: " + e.getMessage());
            return null;
        }
    }

    @Override
    public final String getString(final String key) {
        try {
            // Any Error or Exception from the native lookup is logged and turned into null, which
            // every typed getter built on this method treats as absent.
            return getValue0(nativePointer, key);
        } catch (Error | Exception error) {
            Plog.w("Error retrieving value with key = " + key + " \n Error =  " + error.getMessage());
            return null;
        }
    }

    @Override
    public final void putBoolean(String key, boolean value) {
        final String stringValue = Boolean.toString(value);
        putString(key, stringValue);
    }

    @Override
    public final void putCommonBoolean(String key, boolean value) {
        // Encodes true as 1 and false as 0 in the common double slot, the pair getCommonBoolean
        // decodes.
        final double boolValue = value ? 1 : 0;
        putCommonDouble(key, boolValue);
    }

    @Override
    public final void putCommonDouble(String key, double value) {
        putCommonDoubleValue0(nativePointer, key, value);
    }

    @Override
    public final void putCommonLong(String key, long value) {
        // The long widens implicitly to double, so values are exact only up to 2^53 in magnitude;
        // e.g. 2^53 + 1 is stored as 2^53 and read back as such by getCommonLong.
        putCommonDouble(key, value);
    }

    @Override
    public final void putCommonObject(String key, Object value, Class valueType) {
        // Object and declared type are serialized to JSON and stored as a common string that
        // getCommonObject parses back with a given type.
        final String serializedValue = gson.toJson(value, valueType);
        putCommonStringValue0(nativePointer, key, serializedValue);
    }

    @Override
    public final void putCommonString(String key, String value) {
        putCommonStringValue0(nativePointer, key, value);
    }

    @Override
    public final void putDouble(String key, double value) {
        // Concatenation yields the Double.toString form, e.g. 0.1 becomes "0.1", which getDouble
        // parses back to the same double.
        final String stringValue = value + "";
        putString(key, stringValue);
    }

    @Override
    public final void putLong(String key, long value) {
        final String stringValue = value + "";
        putString(key, stringValue);
    }

    @Override
    public final void putObject(String key, Object value, Class valueType) {
        final String serializedValue = gson.toJson(value, valueType);
        putString(key, serializedValue);
    }

    @Override
    public final void putString(final String key, final String value) {
        // No try/catch here, so anything thrown by the native write reaches the caller of every
        // plain put method, since they all end in this call.
        putValue0(nativePointer, key, value);
    }
}
