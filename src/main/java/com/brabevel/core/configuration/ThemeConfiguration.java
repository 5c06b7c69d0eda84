package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class ThemeConfiguration extends ConfigurationSection
{
    protected ThemeConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }

    public String getThemeColor()
    {
        return getString("themeColor");
    }
}
