// Stand-in for libmaplibre's style sources: each source's id and, for GeoJSON sources, its features, kept by native pointer.
package host.maplibre;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(className = "org.maplibre.android.style.sources.Source", isInAndroidSdk = false)
public class ShadowSource {

    private static final Map<Long, Source> SOURCES = new ConcurrentHashMap<>();

    @RealObject Source real;
    String id;
    String url;
    List<Feature> features = Collections.emptyList();

    static Source source(long ptr) {
        return SOURCES.get(ptr);
    }

    static ShadowSource of(Source source) {
        return Shadow.extract(source);
    }

    void init(String id) {
        this.id = id;
        long ptr = ShadowLayer.NEXT_PTR.getAndIncrement();
        ReflectionHelpers.setField(Source.class, real, "nativePtr", ptr);
        SOURCES.put(ptr, real);
    }

    /** A GeoJSON source of a style document (inline data or a URL); null for other kinds. */
    static Source fromJson(String id, JsonObject json) {
        if (!json.has("type") || !"geojson".equals(json.get("type").getAsString())) return null;
        long ptr = ShadowLayer.NEXT_PTR.getAndIncrement();
        GeoJsonSource source = ReflectionHelpers.callConstructor(GeoJsonSource.class, ReflectionHelpers.ClassParameter.from(long.class, ptr));
        ShadowSource s = of(source);
        s.id = id;
        JsonElement data = json.get("data");
        if (data != null && data.isJsonPrimitive()) {
            s.url = data.getAsString();
            s.setGeoJson(fetch(s.url));
        } else if (data != null) {
            s.setGeoJson(data.toString());
        }
        SOURCES.put(ptr, source);
        return source;
    }

    static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    void setGeoJson(String json) {
        if (json == null) return;
        JsonObject o = ShadowLayer.GSON.fromJson(json, JsonObject.class);
        String type = o.has("type") ? o.get("type").getAsString() : "";
        if (type.equals("FeatureCollection")) features = list(FeatureCollection.fromJson(json).features());
        else if (type.equals("Feature")) features = Collections.singletonList(Feature.fromJson(json));
        else features = Collections.singletonList(Feature.fromJson("{\"type\":\"Feature\",\"properties\":{},\"geometry\":" + json + "}"));
    }

    private static List<Feature> list(List<Feature> features) {
        return features == null ? Collections.emptyList() : new ArrayList<>(features);
    }

    @Implementation
    protected String nativeGetId() {
        return id;
    }

    @Implements(className = "org.maplibre.android.style.sources.GeoJsonSource", isInAndroidSdk = false)
    public static class GeoJson extends ShadowSource {

        @Implementation
        protected void initialize(String layerId, Object options) {
            init(layerId);
        }

        @Implementation
        protected void nativeSetUrl(String url) {
            this.url = url;
            // The URL is read here at once, on the calling thread, before this method returns, and
            // a failed read leaves the earlier features in place; MapLibre instead loads a GeoJSON
            // URL asynchronously through its own file source.
            setGeoJson(fetch(url));
        }

        @Implementation
        protected String nativeGetUrl() {
            return url;
        }

        @Implementation
        protected void nativeSetGeoJsonString(String geoJson) {
            setGeoJson(geoJson);
        }

        @Implementation
        protected void nativeSetFeatureCollection(FeatureCollection geoJson) {
            features = geoJson == null ? Collections.emptyList() : list(geoJson.features());
        }

        @Implementation
        protected void nativeSetFeature(Feature feature) {
            features = feature == null ? Collections.emptyList() : Collections.singletonList(feature);
        }

        @Implementation
        protected void nativeSetGeometry(Geometry geometry) {
            features = geometry == null ? Collections.emptyList() : Collections.singletonList(Feature.fromGeometry(geometry));
        }

        @Implementation
        protected Feature[] querySourceFeatures(Object[] filter) {
            JsonElement f = filter == null ? null : ShadowLayer.GSON.toJsonTree(filter);
            List<Feature> out = new ArrayList<>();
            // Every stored feature is tested against the filter at zoom 0, with no tiling, so each
            // comes back whole and once; MapLibre's own query returns only features of loaded
            // tiles and can split or repeat them across tile edges.
            for (Feature feature : features) if (StyleExpressions.passes(f, feature, 0)) out.add(feature);
            return out.toArray(new Feature[0]);
        }
    }
}
