// Stand-in for the native side of PTRDeepLink in libmultiplatform: parses a deep-link URL. Its
// query tags: t token, a action, lang language, s/si site (external/internal id), b/bi building,
// l level index, p/pi POI, c category, lat/lon; the same with a prefix "s" for the source and
// "d" for the destination (sb, sl, slat, sp, db, dl, dlat, dp, ...); joystick, accessibility.
package host.pointr;

import android.net.Uri;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.brabevel.core.management.models.deeplink.PTRDeepLink", isInAndroidSdk = false)
public class ShadowPTRDeepLink {

    /** The tags of a parsed deep link. */
    static Map<String, String> parse(String url) {
        Map<String, String> tags = new HashMap<>();
        Uri uri = Uri.parse(url == null ? "" : url);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) tags.put(name, uri.getQueryParameter(name));
        }
        return tags;
    }

    private static String text(CppSharedPtr ptr, String tag) {
        Map<String, String> tags = NativeCore.target(ptr);
        String value = tags.get(tag);
        return value == null ? "" : value;
    }

    private static int integer(CppSharedPtr ptr, String tag) {
        try {
            return Integer.parseInt(text(ptr, tag));
        } catch (NumberFormatException e) {
            return ShadowPositioningTypes.INVALID_INTEGER;
        }
    }

    private static double number(CppSharedPtr ptr, String tag) {
        try {
            return Double.parseDouble(text(ptr, tag));
        } catch (NumberFormatException e) {
            return ShadowPositioningTypes.INVALID_FLOAT;
        }
    }

    private static boolean flag(CppSharedPtr ptr, String tag) {
        String value = text(ptr, tag);
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    @Implementation
    protected static CppSharedPtr getDeepLink0(String baseUrl) {
        return NativeCore.handle(parse(baseUrl));
    }

    @Implementation
    protected String getToken0(CppSharedPtr p) { return text(p, "t"); }

    @Implementation
    protected String getLanguage0(CppSharedPtr p) { return text(p, "lang"); }

    @Implementation
    protected String getUrlAction0(CppSharedPtr p) { return text(p, "a"); }

    @Implementation
    protected String getSiteExternalIdentifier0(CppSharedPtr p) { return text(p, "s"); }

    @Implementation
    protected String getSiteInternalIdentifier0(CppSharedPtr p) { return text(p, "si"); }

    @Implementation
    protected String getBuildingExternalIdentifier0(CppSharedPtr p) { return text(p, "b"); }

    @Implementation
    protected String getBuildingInternalIdentifier0(CppSharedPtr p) { return text(p, "bi"); }

    @Implementation
    protected int getLevelIndex0(CppSharedPtr p) { return integer(p, "l"); }

    @Implementation
    protected String getCategory0(CppSharedPtr p) { return text(p, "c"); }

    @Implementation
    protected double getLatitude0(CppSharedPtr p) { return number(p, "lat"); }

    @Implementation
    protected double getLongitude0(CppSharedPtr p) { return number(p, "lon"); }

    @Implementation
    protected String getPoiExternalIdentifier0(CppSharedPtr p) { return text(p, "p"); }

    @Implementation
    protected String getPoiInternalIdentifier0(CppSharedPtr p) { return text(p, "pi"); }

    @Implementation
    protected String getSrcBuildingExternalIdentifier0(CppSharedPtr p) { return text(p, "sb"); }

    @Implementation
    protected String getSrcBuildingInternalIdentifier0(CppSharedPtr p) { return text(p, "sbi"); }

    @Implementation
    protected int getSrcLevelIndex0(CppSharedPtr p) { return integer(p, "sl"); }

    @Implementation
    protected double getSrcLatitude0(CppSharedPtr p) { return number(p, "slat"); }

    @Implementation
    protected double getSrcLongitude0(CppSharedPtr p) { return number(p, "slon"); }

    @Implementation
    protected String getSrcPoiExternalIdentifier0(CppSharedPtr p) { return text(p, "sp"); }

    @Implementation
    protected String getSrcPoiInternalIdentifier0(CppSharedPtr p) { return text(p, "spi"); }

    @Implementation
    protected String getDestBuildingExternalIdentifier0(CppSharedPtr p) { return text(p, "db"); }

    @Implementation
    protected String getDestBuildingInternalIdentifier0(CppSharedPtr p) { return text(p, "dbi"); }

    @Implementation
    protected int getDestLevelIndex0(CppSharedPtr p) { return integer(p, "dl"); }

    @Implementation
    protected double getDestLatitude0(CppSharedPtr p) { return number(p, "dlat"); }

    @Implementation
    protected double getDestLongitude0(CppSharedPtr p) { return number(p, "dlon"); }

    @Implementation
    protected String getDestPoiExternalIdentifier0(CppSharedPtr p) { return text(p, "dp"); }

    @Implementation
    protected String getDestPoiInternalIdentifier0(CppSharedPtr p) { return text(p, "dpi"); }

    @Implementation
    protected boolean isJoystickEnabled0(CppSharedPtr p) { return flag(p, "joystick"); }

    @Implementation
    protected boolean isAccessibilityOn0(CppSharedPtr p) { return flag(p, "accessibility"); }
}
