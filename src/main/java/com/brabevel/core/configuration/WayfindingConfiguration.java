package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * This class gives information about the wayfinding configuration.
 * <p>
 * You can get an instance of this class via {@link Configuration#getWayfindingConfiguration()}
 */
public class WayfindingConfiguration extends ConfigurationSection
{
    protected WayfindingConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }

    /**
     * Determines whether or not turn directions are on while wayfinding.
     *
     * @return A boolean value
     */
    public boolean getAreTurnDirectionsEnabled()
    {
        // MutableWayfindingConfiguration writes this same key, so the value can change between
        // reads.
        return getBoolean("areTurnDirectionsEnabled");
    }

    /**
     * The threshold for switching from dynamic to static mode.
     *
     * @return A float value
     */
    public float getDynamicToStaticSwitchThreshold()
    {
        return getFloat("dynamicToStaticSwitchThreshold");
    }

    /**
     * The mode for the wayfinding logic.
     *
     * @return An integer value
     */
    public int getWayfindingMode()
    {
        // A raw integer code. MutableWayfindingConfiguration's setter accepts any int, so callers
        // should handle unexpected values.
        return getInteger("wayfindingMode");
    }
}
