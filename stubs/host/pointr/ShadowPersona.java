// Stand-in for the native side of Persona in libmultiplatform: a persona of the client
// (NativeCore.Persona).
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.management.models.Persona", isInAndroidSdk = false)
public class ShadowPersona {

    private static NativeCore.Persona persona(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected String getColor0(CppSharedPtr cppSharedPtr) {
        return persona(cppSharedPtr).color;
    }

    @Implementation
    protected String getStyleUrl0(CppSharedPtr cppSharedPtr) {
        return persona(cppSharedPtr).styleUrl;
    }

    @Implementation
    protected String getPid0(CppSharedPtr cppSharedPtr) {
        return persona(cppSharedPtr).pid;
    }

    @Implementation
    protected String getName0(CppSharedPtr cppSharedPtr) {
        return persona(cppSharedPtr).name;
    }

    @Implementation
    protected String getDescription0(CppSharedPtr cppSharedPtr) {
        return persona(cppSharedPtr).description;
    }

    @Implementation
    protected boolean isDefault0(CppSharedPtr cppSharedPtr) {
        return persona(cppSharedPtr).isDefault;
    }

    @Implementation
    protected String toString0(CppSharedPtr cppSharedPtr) {
        return "Persona[" + persona(cppSharedPtr).pid + "]";
    }
}
