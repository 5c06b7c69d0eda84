// Stand-in for the native side of ConfigurationSection in libmultiplatform: the keys and values of
// one section (NativeCore.Section); a missing key reads as false, 0 or "".
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.configuration.ConfigurationSection", isInAndroidSdk = false)
public class ShadowConfigurationSection {

    private static Object value(CppSharedPtr ptr, String key) {
        NativeCore.Section section = NativeCore.target(ptr);
        return section == null ? null : section.values.get(key);
    }

    private static void put(CppSharedPtr ptr, String key, Object value) {
        NativeCore.Section section = NativeCore.target(ptr);
        section.values.put(key, value);
    }

    @Implementation
    protected boolean getBoolean0(CppSharedPtr ptr, String key) {
        Object value = value(ptr, key);
        return value instanceof Boolean && (Boolean) value;
    }

    @Implementation
    protected double getFloat0(CppSharedPtr ptr, String key) {
        Object value = value(ptr, key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Implementation
    protected int getInteger0(CppSharedPtr ptr, String key) {
        Object value = value(ptr, key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Implementation
    protected String getString0(CppSharedPtr ptr, String key) {
        Object value = value(ptr, key);
        return value == null ? "" : value.toString();
    }

    @Implementation
    protected void setBoolean0(CppSharedPtr ptr, String key, boolean value) {
        put(ptr, key, value);
    }

    @Implementation
    protected void setFloat0(CppSharedPtr ptr, String key, float value) {
        put(ptr, key, (double) value);
    }

    @Implementation
    protected void setInteger0(CppSharedPtr ptr, String key, int value) {
        put(ptr, key, value);
    }

    @Implementation
    protected void setString0(CppSharedPtr ptr, String key, String value) {
        put(ptr, key, value == null ? "" : value);
    }

    @Implementation
    protected void setStringList0(CppSharedPtr ptr, String key, List<String> value) {
        put(ptr, key, new ArrayList<>(value));
    }
}
