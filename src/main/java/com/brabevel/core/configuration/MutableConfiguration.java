/*
 * Builds a configuration through ConfigurationWrapper, then wraps its native wayfinding and user
 * interface sections in mutable section objects that the getters hand out.
 */
package com.brabevel.core.configuration;

/**
 * A configuration whose sections can be changed; ConfigurationManager.updateRuntimeConfiguration
 * applies it as a difference to the running configuration.
 */
public class MutableConfiguration extends ConfigurationWrapper
{
    private final MutableWayfindingConfiguration wayfindingConfiguration;
    private final MutableUserInterfaceConfiguration userInterfaceConfiguration;

    public MutableConfiguration()
    {
        // super() must run first, because both section handles below come from the constructed
        // wrapper.
        super();
        wayfindingConfiguration = new MutableWayfindingConfiguration(getCppWayfindingConfiguration());
        userInterfaceConfiguration = new MutableUserInterfaceConfiguration(getCppUserInterfaceConfiguration());
    }

    /**
     * The same instance is returned on every call, so all callers change one shared section
     * object.
     */
    public MutableWayfindingConfiguration getWayfindingConfiguration()
    {
        return wayfindingConfiguration;
    }

    public MutableUserInterfaceConfiguration getUserInterfaceConfiguration()
    {
        return userInterfaceConfiguration;
    }
}
