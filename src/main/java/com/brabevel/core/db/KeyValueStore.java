/*
 * Declares typed get and put pairs for booleans, doubles, longs, strings and objects, each in a
 * plain and a common variant. Object methods take a Class naming the stored type.
 */
package com.brabevel.core.db;

/**
 * Persistent key-value store. The common values are shared by all users of the device.
 */
public interface KeyValueStore {
    /**
     * Only a plain delete is declared; there is no common counterpart.
     */
    void deleteValue(String key);

    /**
     * Primitive getters cannot return null, so for an absent key the implementation must return
     * some default.
     */
    boolean getBoolean(String key);

    boolean getCommonBoolean(String key);

    double getCommonDouble(String key);

    long getCommonLong(String key);

    Object getCommonObject(String key, Class valueType);

    String getCommonString(String key);

    double getDouble(String key);

    long getLong(String key);

    Object getObject(String key, Class valueType);

    String getString(String key);

    void putBoolean(String key, boolean value);

    void putCommonBoolean(String key, boolean value);

    void putCommonDouble(String key, double value);

    void putCommonLong(String key, long value);

    void putCommonObject(String key, Object value, Class valueType);

    void putCommonString(String key, String value);

    void putDouble(String key, double value);

    void putLong(String key, long value);

    void putObject(String key, Object value, Class valueType);

    void putString(String key, String value);
}
