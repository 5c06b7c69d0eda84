// Stand-in for the native side of Building in libmultiplatform: a building of the core's data
// with its site and levels (NativeCore.Feature of kind "building").
package host.pointr;

import com.brabevel.core.management.models.Level;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.management.models.Building", isInAndroidSdk = false)
public class ShadowBuilding extends ShadowPTRFeature {

    @Implementation
    protected CppSharedPtr getDefaultLevel0(CppSharedPtr nativeRef) {
        List<NativeCore.Feature> levels = feature(nativeRef).levels;
        for (NativeCore.Feature l : levels) if (l.isDefault) return NativeCore.handle(l);
        return levels.isEmpty() ? null : NativeCore.handle(levels.get(0));
    }

    @Implementation
    protected List<Level> getLevels0(CppSharedPtr nativeRef) {
        List<Level> levels = new ArrayList<>();
        for (NativeCore.Feature l : feature(nativeRef).levels) levels.add(new Level(NativeCore.handle(l)));
        return levels;
    }

    @Implementation
    protected CppSharedPtr getSite0(CppSharedPtr nativeRef) {
        return NativeCore.handle(feature(nativeRef).site);
    }
}
