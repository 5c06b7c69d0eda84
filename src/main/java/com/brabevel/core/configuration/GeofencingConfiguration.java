/*
 * Exposes one boolean, whether geofence notifications are enabled, read by key from the wrapped
 * native section.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class GeofencingConfiguration extends ConfigurationSection
{
    protected GeofencingConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }

    public boolean isGeofenceNotificationsEnabled()
    {
        return getBoolean("isGeofenceNotificationsEnabled");
    }
}
