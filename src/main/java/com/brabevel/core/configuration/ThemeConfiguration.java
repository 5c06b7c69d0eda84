/*
 * Reads six theme colours from the wrapped native section, each as the string stored under its
 * key. Nothing here parses them into colour integers.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class ThemeConfiguration extends ConfigurationSection
{
    protected ThemeConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }

    /**
     * The string is returned as stored, so the caller must parse its format.
     */
    public String getThemeColor()
    {
        return getString("themeColor");
    }

    public String getForegroundColor()
    {
        return getString("foregroundColor");
    }

    public String getBackgroundColor()
    {
        return getString("backgroundColor");
    }

    public String getSuccessColor()
    {
        return getString("successColor");
    }

    public String getAlertColor()
    {
        return getString("alertColor");
    }

    public String getDangerColor()
    {
        return getString("dangerColor");
    }
}
