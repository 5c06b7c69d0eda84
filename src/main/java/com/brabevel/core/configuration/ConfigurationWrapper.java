/*
 * Holds a native handle to a whole configuration and returns a handle for each section through its
 * native getters. Subclasses such as Configuration wrap each section handle in its typed section
 * class. The no-argument constructor asks the native side for a default configuration, while the
 * other constructor adopts the handle it is given. Each getCpp call crosses into native code again
 * and is not cached here, which is why Configuration stores its sections once in its constructor.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;

/**
 * Base class for all configurations.
 * This class provides access to the configuration sections while hiding the internal
 * representation of the configuration.
 */
public class ConfigurationWrapper
{
    /**
     * The annotation links this field to the named native function in ConfigurationManager.cpp.
     * Keep its name and type in step with that native code.
     */
    @JniAccess(
            method = "Java_com_brabevel_core_nativecore_wrappers_ConfigurationSection_updateRuntimeConfiguration0",
            source = "ConfigurationManager.cpp")
    final private CppSharedPtr cppConfiguration;

    static
    {
        Pointr.loadLibrary();
    }


    private native CppSharedPtr createDefaultConfiguration0();
    private native CppSharedPtr getAnalyticsConfiguration0(CppSharedPtr cppConfiguration);
    private native CppSharedPtr getBannerConfiguration0(CppSharedPtr cppConfiguration);
    private native CppSharedPtr getDataConfiguration0(CppSharedPtr cppConfiguration);
    private native CppSharedPtr getGeofencingConfiguration0(CppSharedPtr cppConfiguration);
    private native CppSharedPtr getPositioningConfiguration0(CppSharedPtr cppConfiguration);
    private native CppSharedPtr getSdkConfiguration0(CppSharedPtr cppConfiguration);
    private native CppSharedPtr getThemeConfiguration0(CppSharedPtr cppConfiguration);
    private native CppSharedPtr getUserInterfaceConfiguration0(CppSharedPtr cppConfiguration);
    private native CppSharedPtr getWayfindingConfiguration0(CppSharedPtr cppConfiguration);


    /**
     * The static block has already run by the time this constructor executes, so the native
     * factory is available.
     */
    protected ConfigurationWrapper()
    {
        this.cppConfiguration = createDefaultConfiguration0();
    }

    /**
     * The handle is adopted as given. Configuration's constructor that takes sections passes null
     * here, so any getCpp call on that instance would hand null to native code.
     */
    protected ConfigurationWrapper(CppSharedPtr configuration)
    {
        this.cppConfiguration = configuration;
    }


    /**
     * Every call performs a new native lookup and returns a new wrapper object.
     */
    protected CppSharedPtr getCppAnalyticsConfiguration()
    {
        return getAnalyticsConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppBannerConfiguration()
    {
        return getBannerConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppDataConfiguration()
    {
        return getDataConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppGeofencingConfiguration()
    {
        return getGeofencingConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppPositioningConfiguration()
    {
        return getPositioningConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppSdkConfiguration()
    {
        return getSdkConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppThemeConfiguration()
    {
        return getThemeConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppUserInterfaceConfiguration()
    {
        return getUserInterfaceConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppWayfindingConfiguration()
    {
        return getWayfindingConfiguration0(cppConfiguration);
    }
}
