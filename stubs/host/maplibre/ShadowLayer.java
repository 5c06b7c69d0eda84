// Stand-in for libmaplibre's style layers: each layer's id, source, properties, filter and zoom range, kept by native pointer.
package host.maplibre;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.maplibre.android.style.layers.BackgroundLayer;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.FillExtrusionLayer;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.HeatmapLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "org.maplibre.android.style.layers.Layer", isInAndroidSdk = false)
public class ShadowLayer {

    static final Gson GSON = new Gson();
    static final AtomicLong NEXT_PTR = new AtomicLong(1);
    private static final Map<Long, Layer> LAYERS = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends Layer>> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("symbol", SymbolLayer.class);
        TYPES.put("fill", FillLayer.class);
        TYPES.put("line", LineLayer.class);
        TYPES.put("circle", CircleLayer.class);
        TYPES.put("fill-extrusion", FillExtrusionLayer.class);
        TYPES.put("heatmap", HeatmapLayer.class);
        TYPES.put("background", BackgroundLayer.class);
        TYPES.put("raster", RasterLayer.class);
    }

    @RealObject Layer real;
    String id;
    String sourceId;
    String sourceLayer;
    final Map<String, Object> layout = new LinkedHashMap<>();
    final Map<String, Object> paint = new LinkedHashMap<>();
    JsonElement filter;
    float minZoom = 0;
    float maxZoom = 24;

    static Layer layer(long ptr) {
        return LAYERS.get(ptr);
    }

    static ShadowLayer of(Layer layer) {
        return Shadow.extract(layer);
    }

    void init(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
        long ptr = NEXT_PTR.getAndIncrement();
        ReflectionHelpers.setField(Layer.class, real, "nativePtr", ptr);
        LAYERS.put(ptr, real);
    }

    /** A layer of a style document; null for a type this stand-in does not keep. */
    static Layer fromJson(JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "";
        Class<? extends Layer> kind = TYPES.get(type);
        // Types missing from TYPES, such as hillshade, give null here, so the style loads without
        // those layers, whereas MapLibre keeps every layer type it supports.
        if (kind == null) return null;
        long ptr = NEXT_PTR.getAndIncrement();
        Layer layer = ReflectionHelpers.callConstructor(kind, ReflectionHelpers.ClassParameter.from(long.class, ptr));
        ShadowLayer s = of(layer);
        s.id = json.get("id").getAsString();
        s.sourceId = json.has("source") ? json.get("source").getAsString() : "";
        s.sourceLayer = json.has("source-layer") ? json.get("source-layer").getAsString() : "";
        if (json.has("filter")) s.filter = json.get("filter");
        if (json.has("minzoom")) s.minZoom = json.get("minzoom").getAsFloat();
        if (json.has("maxzoom")) s.maxZoom = json.get("maxzoom").getAsFloat();
        copy(json, "layout", s.layout);
        copy(json, "paint", s.paint);
        LAYERS.put(ptr, layer);
        return layer;
    }

    private static void copy(JsonObject json, String member, Map<String, Object> into) {
        if (!json.has(member)) return;
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject(member).entrySet()) {
            JsonElement v = e.getValue();
            into.put(e.getKey(), v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? v.getAsString() : v);
        }
    }

    boolean isVisible() {
        return !"none".equals(layout.get("visibility"));
    }

    @Implementation
    protected String nativeGetId() {
        return id;
    }

    @Implementation
    protected Object nativeGetVisibility() {
        Object v = layout.get("visibility");
        return v instanceof String ? v : "visible";
    }

    @Implementation
    protected void nativeSetLayoutProperty(String name, Object value) {
        layout.put(name, value);
    }

    @Implementation
    protected void nativeSetPaintProperty(String name, Object value) {
        paint.put(name, value);
    }

    @Implementation
    protected void nativeSetFilter(Object[] filter) {
        this.filter = filter == null ? null : GSON.toJsonTree(filter);
    }

    @Implementation
    protected JsonElement nativeGetFilter() {
        return filter;
    }

    @Implementation
    protected void nativeSetSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    @Implementation
    protected String nativeGetSourceLayer() {
        return sourceLayer;
    }

    @Implementation
    protected String nativeGetSourceId() {
        return sourceId;
    }

    @Implementation
    protected float nativeGetMinZoom() {
        return minZoom;
    }

    @Implementation
    protected float nativeGetMaxZoom() {
        return maxZoom;
    }

    @Implementation
    protected void nativeSetMinZoom(float zoom) {
        minZoom = zoom;
    }

    @Implementation
    protected void nativeSetMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    @Implements(className = "org.maplibre.android.style.layers.SymbolLayer", isInAndroidSdk = false)
    public static class Symbol extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            init(layerId, sourceId);
        }
    }

    @Implements(className = "org.maplibre.android.style.layers.FillLayer", isInAndroidSdk = false)
    public static class Fill extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            init(layerId, sourceId);
        }
    }

    @Implements(className = "org.maplibre.android.style.layers.LineLayer", isInAndroidSdk = false)
    public static class Line extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            init(layerId, sourceId);
        }
    }

    @Implements(className = "org.maplibre.android.style.layers.CircleLayer", isInAndroidSdk = false)
    public static class Circle extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            init(layerId, sourceId);
        }
    }

    @Implements(className = "org.maplibre.android.style.layers.FillExtrusionLayer", isInAndroidSdk = false)
    public static class FillExtrusion extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            init(layerId, sourceId);
        }
    }

    @Implements(className = "org.maplibre.android.style.layers.HeatmapLayer", isInAndroidSdk = false)
    public static class Heatmap extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            init(layerId, sourceId);
        }
    }

    @Implements(className = "org.maplibre.android.style.layers.BackgroundLayer", isInAndroidSdk = false)
    public static class Background extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId) {
            init(layerId, "");
        }
    }

    @Implements(className = "org.maplibre.android.style.layers.RasterLayer", isInAndroidSdk = false)
    public static class Raster extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            init(layerId, sourceId);
        }
    }
}
