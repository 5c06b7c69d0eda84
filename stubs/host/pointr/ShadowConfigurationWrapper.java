// Stand-in for the native side of ConfigurationWrapper in libmultiplatform: the sections of a
// configuration (NativeCore.Config).
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.configuration.ConfigurationWrapper", isInAndroidSdk = false)
public class ShadowConfigurationWrapper {

    private static CppSharedPtr section(CppSharedPtr configuration, String name) {
        NativeCore.Config config = NativeCore.target(configuration);
        return NativeCore.handle(new NativeCore.Section(config.section(name)));
    }

    @Implementation
    protected CppSharedPtr createDefaultConfiguration0() {
        return NativeCore.handle(new NativeCore.Config());
    }

    @Implementation
    protected CppSharedPtr getAnalyticsConfiguration0(CppSharedPtr cppConfiguration) {
        return section(cppConfiguration, "analytics");
    }

    @Implementation
    protected CppSharedPtr getBannerConfiguration0(CppSharedPtr cppConfiguration) {
        return section(cppConfiguration, "banner");
    }

    @Implementation
    protected CppSharedPtr getDataConfiguration0(CppSharedPtr cppConfiguration) {
        return section(cppConfiguration, "data");
    }

    @Implementation
    protected CppSharedPtr getGeofencingConfiguration0(CppSharedPtr cppConfiguration) {
        return section(cppConfiguration, "geofencing");
    }

    @Implementation
    protected CppSharedPtr getPositioningConfiguration0(CppSharedPtr cppConfiguration) {
        return section(cppConfiguration, "positioning");
    }

    @Implementation
    protected CppSharedPtr getSdkConfiguration0(CppSharedPtr cppConfiguration) {
        return section(cppConfiguration, "sdk");
    }

    @Implementation
    protected CppSharedPtr getThemeConfiguration0(CppSharedPtr cppConfiguration) {
        return section(cppConfiguration, "theme");
    }

    @Implementation
    protected CppSharedPtr getUserInterfaceConfiguration0(CppSharedPtr cppConfiguration) {
        return section(cppConfiguration, "userInterface");
    }

    @Implementation
    protected CppSharedPtr getWayfindingConfiguration0(CppSharedPtr cppConfiguration) {
        return section(cppConfiguration, "wayfinding");
    }
}
