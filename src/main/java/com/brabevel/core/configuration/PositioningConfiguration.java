/*
 * Positioning settings, each read by its own key from the wrapped native section. There is one
 * overall switch, then foreground and background pairs: booleans for beacon and GPS tracking,
 * floats for GPS update intervals, and integers for GPS accuracy modes and Android beacon scan
 * timing. Nothing here combines the values or checks their ranges.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class PositioningConfiguration extends ConfigurationSection
{
    protected PositioningConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }

    /**
     * The overall switch is a separate key; this getter does not combine it with the beacon or GPS
     * switches below.
     */
    public boolean isEnabled()
    {
        return getBoolean("isEnabled");
    }

    public boolean isBeaconTrackingEnabledInForeground()
    {
        return getBoolean("isBeaconTrackingEnabledInForeground");
    }

    public boolean isBeaconTrackingEnabledInBackground()
    {
        return getBoolean("isBeaconTrackingEnabledInBackground");
    }

    public boolean isGpsTrackingEnabledInForeground()
    {
        return getBoolean("isGpsTrackingEnabledInForeground");
    }

    public boolean isGpsTrackingEnabledInBackground()
    {
        return getBoolean("isGpsTrackingEnabledInBackground");
    }

    /**
     * A float, so the stored interval may be fractional; no unit conversion happens here.
     */
    public float getGpsUpdateIntervalInForeground()
    {
        return getFloat("gpsUpdateIntervalInForeground");
    }

    public float getGpsUpdateIntervalInBackground()
    {
        return getFloat("gpsUpdateIntervalInBackground");
    }

    /**
     * The accuracy mode comes back as a raw integer; nothing here maps it to named modes.
     */
    public int getGpsAccuracyModeInForeground()
    {
        return getInteger("gpsAccuracyModeInForeground");
    }

    public int getGpsAccuracyModeInBackground()
    {
        return getInteger("gpsAccuracyModeInBackground");
    }

    /**
     * Scan period and between-scan period are separate keys for foreground and for background,
     * four integers in all.
     */
    public int getAndroidBeaconScanPeriodForeground()
    {
        return getInteger("androidBeaconScanPeriodForeground");
    }

    public int getAndroidBeaconBetweenScanPeriodForeground()
    {
        return getInteger("androidBeaconBetweenScanPeriodForeground");
    }

    public int getAndroidBeaconScanPeriodBackground()
    {
        return getInteger("androidBeaconScanPeriodBackground");
    }

    public int getAndroidBeaconBetweenScanPeriodBackground()
    {
        return getInteger("androidBeaconBetweenScanPeriodBackground");
    }
}
