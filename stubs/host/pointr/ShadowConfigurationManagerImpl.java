// Stand-in for the native side of ConfigurationManagerImpl in libmultiplatform: the global, site
// and building configurations of the core (NativeCore.Config), updated at runtime.
package host.pointr;

import com.brabevel.core.configuration.ConfigurationWrapper;
import com.brabevel.core.configuration.MutableConfiguration;
import com.brabevel.core.management.ConfigurationManager;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

@Implements(className = "com.brabevel.core.management.ConfigurationManagerImpl", isInAndroidSdk = false)
public class ShadowConfigurationManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected CppSharedPtr getBuildingConfiguration0(CppSharedPtr nativePointer, String buildingId) {
        return NativeCore.handle(core(nativePointer).buildingConfig(buildingId));
    }

    @Implementation
    protected CppSharedPtr getGlobalConfiguration0(CppSharedPtr nativePointer) {
        return NativeCore.handle(core(nativePointer).globalConfig());
    }

    @Implementation
    protected CppSharedPtr getSiteConfiguration0(CppSharedPtr nativePointer, String siteId) {
        return NativeCore.handle(core(nativePointer).siteConfig(siteId));
    }

    @Implementation
    protected void updateRuntimeConfiguration0(CppSharedPtr nativePointer, MutableConfiguration configurationDiff) {
        try {
            Field field = ConfigurationWrapper.class.getDeclaredField("cppConfiguration");
            field.setAccessible(true);
            core(nativePointer).updateRuntime(NativeCore.target((CppSharedPtr) field.get(configurationDiff)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, ConfigurationManager.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeConfiguationManagerRefApi, CppSharedPtr nativeListenerRef) {
        core(nativeConfiguationManagerRefApi).removeListener(nativeListenerRef);
    }
}
