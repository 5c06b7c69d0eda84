/*
 * Exposes a single boolean setting, isWhiteLabel, read by key from the wrapped native section.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class SdkConfiguration extends ConfigurationSection
{
    protected SdkConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }

    public boolean isWhiteLabel()
    {
        return getBoolean("isWhiteLabel");
    }
}
