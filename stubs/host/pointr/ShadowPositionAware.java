// Stand-in for the native side of PositionAware in libmultiplatform: the position of a core
// feature (NativeCore.Feature).
package host.pointr;

import com.brabevel.core.positioning.model.Position;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.positioning.model.PositionAware", isInAndroidSdk = false)
public class ShadowPositionAware {

    static NativeCore.Feature feature(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    static String text(String value) {
        return value == null ? "" : value;
    }

    @Implementation
    public Position getPosition0(CppSharedPtr cppSharedPtr) {
        return new Position(NativeCore.handle(feature(cppSharedPtr).positionOf()));
    }
}
