/*
 * Wraps a native configuration section handle and adds no getters beyond ConfigurationSection's.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class DataConfiguration extends ConfigurationSection
{
    protected DataConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }
}
