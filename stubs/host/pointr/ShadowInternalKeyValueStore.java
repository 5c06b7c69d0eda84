// Stand-in for the native side of InternalKeyValueStore in libmultiplatform: the core's
// key-value storage, kept in the core object (NativeCore.store).
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.db.InternalKeyValueStore", isInAndroidSdk = false)
public class ShadowInternalKeyValueStore {

    private static final String COMMON = "common:";

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    private static void put(NativeCore core, String key, String value) {
        if (value == null) core.store.remove(key);
        else core.store.put(key, value);
    }

    @Implementation
    protected void deleteValue0(CppSharedPtr nativeKeyValueStoreRef, String key) {
        core(nativeKeyValueStoreRef).store.remove(key);
    }

    @Implementation
    protected String getValue0(CppSharedPtr nativeKeyValueStoreRef, String key) {
        return core(nativeKeyValueStoreRef).store.get(key);
    }

    @Implementation
    protected void putValue0(CppSharedPtr nativeKeyValueStoreRef, String key, String value) {
        put(core(nativeKeyValueStoreRef), key, value);
    }

    @Implementation
    protected double getCommonDoubleValue0(CppSharedPtr nativeKeyValueStoreRef, String key, double defaultValue) {
        String value = core(nativeKeyValueStoreRef).store.get(COMMON + key);
        return value == null ? defaultValue : Double.parseDouble(value);
    }

    @Implementation
    protected String getCommonStringValue0(CppSharedPtr nativeKeyValueStoreRef, String key) {
        return core(nativeKeyValueStoreRef).store.get(COMMON + key);
    }

    @Implementation
    protected void putCommonDoubleValue0(CppSharedPtr nativeKeyValueStoreRef, String key, double value) {
        core(nativeKeyValueStoreRef).store.put(COMMON + key, Double.toString(value));
    }

    @Implementation
    protected void putCommonStringValue0(CppSharedPtr nativeKeyValueStoreRef, String key, String value) {
        put(core(nativeKeyValueStoreRef), COMMON + key, value);
    }
}
