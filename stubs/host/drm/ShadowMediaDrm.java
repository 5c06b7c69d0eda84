// Stand-in for the device's DRM engine (android.media.MediaDrm), a Robolectric shadow: it opens sessions, makes a key
// request naming the key ids of the content's PSSH box (version 1), and takes a licence only when it holds a key for
// each id it asked for ({"keys":[{"kid":hex,"k":hex}]}); the session then keeps the keys.
package host.drm;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    /** The keys each session took, by session id (hex), as key id (hex) to key (hex). */
    public static final Map<String, Map<String, String>> sessionKeys = new HashMap<>();
    private static int sessions;
    private final Map<String, List<String>> requested = new HashMap<>();

    @Implementation
    protected byte[] openSessionNative(int level) {
        byte[] id = ByteBuffer.allocate(4).putInt(++sessions).array();
        sessionKeys.put(hex(id), new HashMap<>());
        return id;
    }

    @Implementation
    protected void closeSessionNative(byte[] sessionId) {
        requested.remove(hex(sessionId));
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) throws Exception {
        // A PSSH box: size, 'pssh', version and flags, system id (16), then in version 1 the key id count and ids.
        ByteBuffer box = ByteBuffer.wrap(init);
        box.position(8);
        if (box.get() != 1) throw new IllegalArgumentException("PSSH without key ids");
        box.position(28);
        List<String> kids = new ArrayList<>();
        for (int n = box.getInt(); n > 0; n--) {
            byte[] kid = new byte[16];
            box.get(kid);
            kids.add(hex(kid));
        }
        requested.put(hex(scope), kids);
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        byte[] challenge = new JSONObject().put("kids", new JSONArray(kids)).toString().getBytes(StandardCharsets.UTF_8);
        ReflectionHelpers.setField(request, "mData", challenge);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        Map<String, String> keys = new HashMap<>();
        try {
            JSONArray list = new JSONObject(new String(response, StandardCharsets.UTF_8)).getJSONArray("keys");
            for (int i = 0; i < list.length(); i++) {
                keys.put(list.getJSONObject(i).getString("kid"), list.getJSONObject(i).getString("k"));
            }
        } catch (Exception e) {
            throw new DeniedByServerException("not a licence: " + e.getMessage());
        }
        List<String> kids = requested.get(hex(scope));
        if (kids == null || !keys.keySet().containsAll(kids)) throw new DeniedByServerException("licence lacks keys");
        sessionKeys.get(hex(scope)).putAll(keys);
        return new byte[0];
    }

    @Implementation
    protected String getPropertyString(String name) {
        return name.equals("version") ? "16.1.0" : name.equals("securityLevel") ? "L3" : "";
    }

    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        return new HashMap<>();
    }

    @Resetter
    public static void reset() {
        sessionKeys.clear();
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }
}
