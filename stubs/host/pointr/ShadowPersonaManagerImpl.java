// Stand-in for the native side of PersonaManagerImpl in libmultiplatform: the client's personas
// from the cloud and the current one (NativeCore.currentPersona).
package host.pointr;

import com.brabevel.core.management.PersonaManager;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.management.PersonaManagerImpl", isInAndroidSdk = false)
public class ShadowPersonaManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected CppSharedPtr getCurrentPersona0(CppSharedPtr cppSharedPtr) {
        NativeCore.Persona persona = core(cppSharedPtr).currentPersona();
        return persona == null ? null : NativeCore.handle(persona);
    }

    @Implementation
    protected List<CppSharedPtr> getPersonas0(CppSharedPtr cppSharedPtr) {
        List<CppSharedPtr> personas = new ArrayList<>();
        for (NativeCore.Persona persona : core(cppSharedPtr).content().personas) personas.add(NativeCore.handle(persona));
        return personas;
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, PersonaManager.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerWrapper) {
        core(nativeRef).removeListener(listenerWrapper);
    }
}
