/*
 * Base for the typed configuration sections. Each instance holds one native shared-pointer handle,
 * and every getter and setter passes that handle and a string key to a native method. The values
 * therefore live on the native side rather than in Java fields. Subclasses expose their named keys
 * through the protected helpers.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.util.CppSharedPtr;

import java.util.List;

/**
 * Base class for all configuration sections.
 * This class provides access to configuration fields while hiding the internal
 * representation of these fields.
 */
public class ConfigurationSection
{
    /**
     * Passed unchanged to every native call. The constructor accepts null, and nothing in Java
     * checks for it.
     */
    final private CppSharedPtr cppConfigurationSection;

    /**
     * Runs at class initialisation, before any instance can exist. This loads the library that the
     * native methods below depend on; without it, those calls fail with UnsatisfiedLinkError.
     */
    static
    {
        Pointr.loadLibrary();
    }

    private native boolean getBoolean0(CppSharedPtr ptr, final String key);
    /**
     * Native floats come back as double and are narrowed by getFloat. The setter side takes a
     * float directly.
     */
    private native double getFloat0(CppSharedPtr ptr, final String key);
    private native int getInteger0(CppSharedPtr ptr, final String key);
    private native String getString0(CppSharedPtr ptr, final String key);
    private native void setBoolean0(CppSharedPtr ptr, final String key, boolean value);
    private native void setFloat0(CppSharedPtr ptr, final String key, float value);
    private native void setInteger0(CppSharedPtr ptr, final String key, int value);
    private native void setString0(CppSharedPtr ptr, final String key, final String value);
    private native void setStringList0(CppSharedPtr ptr, final String key, final List<String> value);


    public ConfigurationSection(CppSharedPtr cppConfigurationSection)
    {
        this.cppConfigurationSection = cppConfigurationSection;
    }


    protected boolean getBoolean(String key)
    {
        return getBoolean0(cppConfigurationSection, key);
    }

    protected float getFloat(String key)
    {
        // The narrowing rounds to the nearest float, so 0.1 becomes 0.1f. A double beyond the
        // float range becomes infinity.
        return (float)getFloat0(cppConfigurationSection, key);
    }

    protected int getInteger(String key)
    {
        return getInteger0(cppConfigurationSection, key);
    }

    protected String getString(String key)
    {
        return getString0(cppConfigurationSection, key);
    }

    /**
     * Returns true whatever the handle is, including null.
     */
    public boolean isValid()
    {
        return true;
    }

    protected void setBoolean(String key, boolean value)
    {
        setBoolean0(cppConfigurationSection, key, value);
    }

    protected void setFloat(String key, float value)
    {
        setFloat0(cppConfigurationSection, key, value);
    }

    protected void setInteger(String key, int value)
    {
        setInteger0(cppConfigurationSection, key, value);
    }

    protected void setString(String key, String value)
    {
        setString0(cppConfigurationSection, key, value);
    }

    protected void setStringList(String key, List<String> value)
    {
        setStringList0(cppConfigurationSection, key, value);
    }
}
