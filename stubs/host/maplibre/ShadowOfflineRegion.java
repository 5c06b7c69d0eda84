// Stand-in for libmaplibre's offline region download (OfflineRegion's natives): once active it fetches
// the region's style and the resources its sources name, and reports each step to the region's observer.
package host.maplibre;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.maplibre.android.offline.OfflineRegion;
import org.maplibre.android.offline.OfflineRegionError;
import org.maplibre.android.offline.OfflineRegionStatus;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Only the style and each source's url or data string are fetched. Unlike libmaplibre, no tiles,
 * glyphs or sprites are downloaded, and the definition's bounds and zoom range play no part.
 */
@Implements(className = "org.maplibre.android.offline.OfflineRegion", isInAndroidSdk = false)
public class ShadowOfflineRegion {

    @RealObject
    private OfflineRegion realRegion;

    private OfflineRegion.OfflineRegionObserver observer;
    private int state = OfflineRegion.STATE_INACTIVE;
    private long completed;
    private long completedSize;
    private long required = 1;
    private boolean precise;
    private Thread download;

    @Implementation
    protected synchronized void setOfflineRegionObserver(OfflineRegion.OfflineRegionObserver callback) {
        observer = callback;
    }

    @Implementation
    protected synchronized void setOfflineRegionDownloadState(int downloadState) {
        state = downloadState;
        if (state == OfflineRegion.STATE_ACTIVE && download == null && !status().isComplete()) {
            download = new Thread(this::download, "maplibre-offline");
            download.setDaemon(true);
            download.start();
        }
    }

    @Implementation
    protected void getOfflineRegionStatus(OfflineRegion.OfflineRegionStatusCallback callback) {
        callback.onStatus(status());
    }

    synchronized void stop() {
        state = OfflineRegion.STATE_INACTIVE;
    }

    private synchronized OfflineRegionStatus status() {
        return ReflectionHelpers.callConstructor(OfflineRegionStatus.class,
                ClassParameter.from(int.class, state), ClassParameter.from(long.class, completed),
                ClassParameter.from(long.class, completedSize), ClassParameter.from(long.class, 0L),
                ClassParameter.from(long.class, 0L), ClassParameter.from(long.class, required),
                ClassParameter.from(boolean.class, precise));
    }

    /** The style first; the sources it names by URL are known once it is read. */
    private void download() {
        List<String> resources = new ArrayList<>();
        resources.add(realRegion.getDefinition().getStyleURL());
        for (int i = 0; i < resources.size(); i++) {
            synchronized (this) {
                if (state != OfflineRegion.STATE_ACTIVE) break;
            }
            byte[] data;
            try {
                data = fetch(resources.get(i));
            } catch (IOException e) {
                report(null, error(e instanceof HttpError ? ((HttpError) e).reason : OfflineRegionError.REASON_CONNECTION, e.getMessage()));
                break;
            }
            if (i == 0) resources.addAll(sourceUrls(new String(data, StandardCharsets.UTF_8)));
            synchronized (this) {
                completed++;
                completedSize += data.length;
                required = resources.size();
                precise = true;
            }
            report(status(), null);
        }
        synchronized (this) {
            download = null;
        }
    }

    private void report(OfflineRegionStatus status, OfflineRegionError error) {
        OfflineRegion.OfflineRegionObserver o;
        synchronized (this) {
            o = observer;
        }
        if (o == null) return;
        if (error != null) o.onError(error);
        else o.onStatusChanged(status);
    }

    private static List<String> sourceUrls(String styleJson) {
        List<String> urls = new ArrayList<>();
        JsonObject sources = ShadowLayer.GSON.fromJson(styleJson, JsonObject.class).getAsJsonObject("sources");
        if (sources == null) return urls;
        for (Map.Entry<String, JsonElement> source : sources.entrySet()) {
            // Only string values count, so an inline GeoJSON object or a tiles array adds nothing
            // to fetch.
            for (String key : new String[] {"url", "data"}) {
                JsonElement value = source.getValue().getAsJsonObject().get(key);
                if (value != null && value.isJsonPrimitive()) urls.add(value.getAsString());
            }
        }
        return urls;
    }

    private static byte[] fetch(String url) throws IOException {
        if (url == null) throw new HttpError(OfflineRegionError.REASON_NOT_FOUND, "No style URL");
        URLConnection connection = new URL(url).openConnection();
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code == 404) throw new HttpError(OfflineRegionError.REASON_NOT_FOUND, "HTTP 404 " + url);
            if (code >= 400) throw new HttpError(OfflineRegionError.REASON_SERVER, "HTTP " + code + " " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static OfflineRegionError error(String reason, String message) {
        return ReflectionHelpers.callConstructor(OfflineRegionError.class,
                ClassParameter.from(String.class, reason), ClassParameter.from(String.class, String.valueOf(message)));
    }

    private static final class HttpError extends IOException {
        final String reason;

        HttpError(String reason, String message) {
            super(message);
            this.reason = reason;
        }
    }
}
