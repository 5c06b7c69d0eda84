package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * This class is the root of the {@link ConfigurationWrapper} hierarchy.
 * <p>
 * This class has no {@link ConfigurationSection} of its own but rather separates the data into
 * multiple sections.
 */
public class Configuration extends ConfigurationWrapper
{
    private final DataConfiguration dataConfiguration;
    private final GeofencingConfiguration geofencingConfiguration;
    private final WayfindingConfiguration wayfindingConfiguration;
    private final PositioningConfiguration positioningConfiguration;
    private final SdkConfiguration sdkConfiguration;
    private final UserInterfaceConfiguration userInterfaceConfiguration;
    private final AnalyticsConfiguration analyticsConfiguration;
    private final ThemeConfiguration themeConfiguration;
    private final BannerConfiguration bannerConfiguration;


    /**
     * The Java section objects are created once here and kept. Each getter returns the same
     * instance, while each section still reads its values live from native code.
     */
    public Configuration(CppSharedPtr configuration)
    {
        super(configuration);

        // super must run first so the native configuration is stored before the getCpp helpers
        // pass it to native code.
        dataConfiguration = new DataConfiguration(getCppDataConfiguration());
        geofencingConfiguration = new GeofencingConfiguration(getCppGeofencingConfiguration());
        wayfindingConfiguration = new WayfindingConfiguration(getCppWayfindingConfiguration());
        positioningConfiguration = new PositioningConfiguration(getCppPositioningConfiguration());
        sdkConfiguration = new SdkConfiguration(getCppSdkConfiguration());
        userInterfaceConfiguration = new UserInterfaceConfiguration(getCppUserInterfaceConfiguration());
        // Each helper makes its own native call, so the order of these lines only sets the order
        // of those calls.
        bannerConfiguration = new BannerConfiguration(getCppBannerConfiguration());
        themeConfiguration = new ThemeConfiguration(getCppThemeConfiguration());
        analyticsConfiguration = new AnalyticsConfiguration(getCppAnalyticsConfiguration());
    }

    /**
     * This form stores a null native configuration, so all data comes from the given sections.
     * None of them is checked for null, so a getter may return null.
     */
    public Configuration(
            DataConfiguration dataConfiguration,
            GeofencingConfiguration geofencingConfiguration,
            WayfindingConfiguration wayfindingConfiguration,
            PositioningConfiguration positioningConfiguration,
            SdkConfiguration sdkConfiguration,
            UserInterfaceConfiguration userInterfaceConfiguration,
            AnalyticsConfiguration analyticsConfiguration,
            ThemeConfiguration themeConfiguration,
            BannerConfiguration bannerConfiguration)
    {
        super(null);
        this.dataConfiguration = dataConfiguration;
        this.geofencingConfiguration = geofencingConfiguration;
        this.wayfindingConfiguration = wayfindingConfiguration;
        this.positioningConfiguration = positioningConfiguration;
        this.sdkConfiguration = sdkConfiguration;
        this.userInterfaceConfiguration = userInterfaceConfiguration;
        this.analyticsConfiguration = analyticsConfiguration;
        this.themeConfiguration = themeConfiguration;
        this.bannerConfiguration = bannerConfiguration;
    }


    /**
     * Returns the {@link AnalyticsConfiguration}.
     *
     * @return An instance of {@link AnalyticsConfiguration}
     */
    public AnalyticsConfiguration getAnalyticsConfiguration()
    {
        // Returns the instance fixed at construction, never a fresh native lookup.
        return analyticsConfiguration;
    }

    /**
     * Returns the {@link BannerConfiguration}.
     *
     * @return An instance of {@link BannerConfiguration}
     */
    public BannerConfiguration getBannerConfiguration()
    {
        return bannerConfiguration;
    }

    /**
     * Returns the {@link DataConfiguration}.
     *
     * @return An instance of {@link DataConfiguration}
     */
    public DataConfiguration getDataConfiguration()
    {
        return dataConfiguration;
    }

    /**
     * Returns the {@link GeofencingConfiguration}.
     *
     * @return An instance of {@link GeofencingConfiguration}
     */
    public GeofencingConfiguration getGeofencingConfiguration()
    {
        return geofencingConfiguration;
    }

    /**
     * Returns the {@link PositioningConfiguration}.
     *
     * @return An instance of {@link PositioningConfiguration}
     */
    public PositioningConfiguration getPositioningConfiguration()
    {
        return positioningConfiguration;
    }

    /**
     * Returns the {@link SdkConfiguration}.
     *
     * @return An instance of {@link SdkConfiguration}
     */
    public SdkConfiguration getSdkConfiguration()
    {
        return sdkConfiguration;
    }

    /**
     * Returns the {@link ThemeConfiguration}.
     *
     * @return An instance of {@link ThemeConfiguration}
     */
    public ThemeConfiguration getThemeConfiguration()
    {
        return themeConfiguration;
    }

    /**
     * Returns the {@link UserInterfaceConfiguration}.
     *
     * @return An instance of {@link UserInterfaceConfiguration}
     */
    public UserInterfaceConfiguration getUserInterfaceConfiguration()
    {
        return userInterfaceConfiguration;
    }

    /**
     * Returns the {@link WayfindingConfiguration}.
     *
     * @return An instance of {@link WayfindingConfiguration}
     */
    public WayfindingConfiguration getWayfindingConfiguration()
    {
        return wayfindingConfiguration;
    }
}
