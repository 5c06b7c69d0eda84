/*
 * Adds setters on top of UserInterfaceConfiguration. They write through the same native section
 * handle under the exact keys the getters read, so a later getter call sees the new value.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Used to emulate mutable configuration.
 */
public class MutableUserInterfaceConfiguration extends UserInterfaceConfiguration
{
    protected MutableUserInterfaceConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }


    public void setDisableScreenDimDuringWayfinding(boolean disable)
    {
        setBoolean("disableScreenDimDuringWayfinding", disable);
    }

    public void setEnableDynamicMinimumZoomLevel(boolean enableDynamicMinimumZoomLevel)
    {
        setBoolean("enableDynamicMinimumZoomLevel", enableDynamicMinimumZoomLevel);
    }

    /**
     * Minimum and maximum zoom are written independently, and any ordering between them is left to
     * the caller.
     */
    public void setMaximumZoomLevel(float maximumZoomLevel)
    {
        setFloat("maximumZoomLevel", maximumZoomLevel);
    }

    public void setMinimumZoomLevel(float minimumZoomLevel)
    {
        setFloat("minimumZoomLevel", minimumZoomLevel);
    }

    /**
     * The colour string is stored as is; no format check is done in Java.
     */
    public void setUserLocationViewColor(String color)
    {
        setString("userLocationViewColor", color);
    }
}
