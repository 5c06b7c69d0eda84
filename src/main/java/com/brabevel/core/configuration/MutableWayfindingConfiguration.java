/*
 * Adds two setters on top of WayfindingConfiguration that write through the native section handle
 * under the same keys its getters read.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Used to emulate mutable configuration.
 */
public class MutableWayfindingConfiguration extends WayfindingConfiguration
{
    protected MutableWayfindingConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }


    public void setAreTurnDirectionsEnabled(boolean enabled)
    {
        setBoolean("areTurnDirectionsEnabled", enabled);
    }

    /**
     * The raw integer is written without a range check in Java.
     */
    public void setWayfindingMode(int wayfindingMode)
    {
        setInteger("wayfindingMode", wayfindingMode);
    }
}
