package com.valsafen.android.internal.data

import android.content.Context
import android.content.SharedPreferences

/** A wrapper around [SharedPreferences] for storing and retrieving string properties, grouped in a distinct session. */
public class SessionStorage(context: Context) {

    /**
     * Every instance opens the same private preferences file named "SessionStorage", so properties
     * written through one instance are visible through any other.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("SessionStorage", Context.MODE_PRIVATE)

    /**
     * Sets a string property that will be persisted within a session.
     */
    public fun setProperty(key: String?, value: String?) {
        // commit() writes synchronously on the calling thread. A null value removes the key, the
        // same as clearProperty.
        sharedPreferences
            .edit()
            .apply {
                putString(key, value)
            }
            .commit()
    }

    /**
     * Retrieves a string property that was persisted within a session.
     */
    public fun getProperty(propertyName: String): String? {
        return sharedPreferences.getString(propertyName, null)
    }

    /**
     * Clear a string property that was persisted within a session.
     */
    public fun clearProperty(propertyName: String) {
        sharedPreferences
            .edit()
            .apply {
                remove(propertyName)
            }
            .commit()
    }

    /**
     * Clears all the properties persisted within a session.
     */
    public fun clearAll() {
        // This removes every key in the shared file, including keys written by other instances.
        sharedPreferences
            .edit()
            .apply {
                clear()
            }
            .commit()
    }
}
