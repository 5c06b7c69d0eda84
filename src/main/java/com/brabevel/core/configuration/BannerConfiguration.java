/*
 * Reads the Android app banner settings from the wrapped native section, each by its key: one
 * boolean saying whether to show the banner, and six strings for the app id, name, description,
 * promotion text, icon and button title.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class BannerConfiguration extends ConfigurationSection
{
    /**
     * The constructor is protected, so only this package or a subclass can wrap a native section
     * handle.
     */
    protected BannerConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }

    public boolean getAndroidShouldDisplayBanner()
    {
        return getBoolean("androidShouldDisplayBanner");
    }

    public String getAndroidAppId()
    {
        return getString("androidAppId");
    }

    public String getAndroidAppName()
    {
        return getString("androidAppName");
    }

    public String getAndroidAppDescription()
    {
        return getString("androidAppDescription");
    }

    public String getAndroidPromotionText()
    {
        return getString("androidPromotionText");
    }

    public String getAndroidAppIcon()
    {
        return getString("androidAppIcon");
    }

    public String getAndroidButtonTitle()
    {
        return getString("androidButtonTitle");
    }
}
