package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * This class gives information about the analytics configuration.
 * <p>
 * You can get an instance of this class via {@link Configuration#getAnalyticsConfiguration()}
 */
public class AnalyticsConfiguration extends ConfigurationSection
{
    /**
     * Built by Configuration from the native analytics section pointer.
     */
    protected AnalyticsConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }

    /**
     * Determines whether or not analytics is enabled.
     *
     * @return A boolean value whether analytics is enabled
     */
    public boolean getIsEnabled()
    {
        return getBoolean("isEnabled");
    }


    /**
     * The timeout for the mobile map session.
     *
     * @return A float value
     */
    public float getMobileMapSessionTimeout()
    {
        // Read from the native section on every call, with nothing cached. The native double is
        // narrowed to float.
        return getFloat("mobileMapSessionTimeout");
    }

    /**
     * The timeout for the mobile session.
     *
     * @return A float value
     */
    public float getMobileSessionTimeout()
    {
        return getFloat("mobileSessionTimeout");
    }

    /**
     * The use time required before the user is asked to rate the experience.
     *
     * @return An integer value
     */
    public int getRateExperienceShowUseTimeRequired()
    {
        // Returned as a plain int, with no unit or range applied on this side.
        return getInteger("rateExperienceShowUseTimeRequired");
    }

    /**
     * The period at which the wayfinding update event is fired.
     *
     * @return A float value
     */
    public float getWayfindingUpdateEventPeriod()
    {
        return getFloat("wayfindingUpdateEventPeriod");
    }
}
