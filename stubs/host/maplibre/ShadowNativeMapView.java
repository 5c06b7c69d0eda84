// Stand-in for libmaplibre's native map: camera, Web Mercator projection, style loading, layers, sources, images and feature queries; it draws nothing.
package host.maplibre;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.ProjectedMeters;
import org.maplibre.android.maps.Image;

import org.maplibre.android.style.layers.CannotAddLayerException;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.TransitionOptions;
import org.maplibre.android.style.sources.CannotAddSourceException;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Geometry;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.MultiLineString;
import org.maplibre.geojson.MultiPoint;
import org.maplibre.geojson.MultiPolygon;
import org.maplibre.geojson.Point;
import org.maplibre.geojson.Polygon;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(className = "org.maplibre.android.maps.NativeMapView", isInAndroidSdk = false)
public class ShadowNativeMapView {

    /** Logical pixels around a tap within which a point feature counts as hit. */
    private static final double POINT_HIT_RADIUS = 12;
    private static final double TILE_SIZE = 512;
    private static final double EARTH_RADIUS = 6378137;

    @RealObject Object real;
    private final Handler main = new Handler(Looper.getMainLooper());

    private int width;
    private int height;
    private double latitude;
    private double longitude;
    private double zoom;
    private double bearing;
    private double pitch;
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private double minPitch = 0;
    private double maxPitch = 60;
    private String styleUrl = "";
    private String styleJson = "";
    private boolean loaded;
    private TransitionOptions transition = new TransitionOptions(300, 0);
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new LinkedHashMap<>();

    // region view and style

    @Implementation
    protected void nativeResizeView(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void nativeSetStyleUrl(String url) {
        styleUrl = url;
        loaded = false;
        new Thread(() -> {
            String json = read(url);
            main.post(() -> {
                if (json == null) notify("onDidFailLoadingMap", String.class, "Style " + url + " could not be loaded");
                else applyStyle(json);
            });
        }, "maplibre-style").start();
    }

    @Implementation
    protected String nativeGetStyleUrl() {
        return styleUrl;
    }

    @Implementation
    protected void nativeSetStyleJson(String json) {
        styleUrl = "";
        loaded = false;
        main.post(() -> applyStyle(json));
    }

    @Implementation
    protected String nativeGetStyleJson() {
        return styleJson;
    }

    @Implementation
    protected boolean nativeIsFullyLoaded() {
        return loaded;
    }

    private static String read(String url) {
        try {
            InputStream in = url.startsWith("asset://")
                ? RuntimeEnvironment.getApplication().getAssets().open(url.substring("asset://".length()))
                : new URL(url).openStream();
            try (InputStream stream = in) {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void applyStyle(String json) {
        JsonObject style;
        try {
            style = ShadowLayer.GSON.fromJson(json, JsonObject.class);
        } catch (RuntimeException e) {
            notify("onDidFailLoadingMap", String.class, "Style is not valid JSON: " + e.getMessage());
            return;
        }
        styleJson = json;
        layers.clear();
        sources.clear();
        images.clear();
        if (style.has("sources")) {
            for (Map.Entry<String, JsonElement> e : style.getAsJsonObject("sources").entrySet()) {
                Source source = ShadowSource.fromJson(e.getKey(), e.getValue().getAsJsonObject());
                if (source != null) sources.put(e.getKey(), source);
            }
        }
        if (style.has("layers")) {
            for (JsonElement e : style.getAsJsonArray("layers")) {
                Layer layer = ShadowLayer.fromJson(e.getAsJsonObject());
                if (layer != null) layers.add(layer);
            }
        }
        if (style.has("center")) {
            latitude = style.getAsJsonArray("center").get(1).getAsDouble();
            longitude = style.getAsJsonArray("center").get(0).getAsDouble();
        }
        if (style.has("zoom")) zoom = style.get("zoom").getAsDouble();
        loaded = true;
        notify("onDidFinishLoadingStyle");
        notify("onDidFinishLoadingMap");
        notify("onDidFinishRenderingFrame", true);
        notify("onDidFinishRenderingMap", boolean.class, true);
        notify("onDidBecomeIdle");
    }

    private void notify(String callback) {
        ReflectionHelpers.callInstanceMethod(real, callback);
    }

    private void notify(String callback, Class<?> type, Object value) {
        ReflectionHelpers.callInstanceMethod(real, callback, ClassParameter.from(type, value));
    }

    private void notify(String callback, boolean fully) {
        ReflectionHelpers.callInstanceMethod(real, callback, ClassParameter.from(boolean.class, fully),
            ClassParameter.from(double.class, 0d), ClassParameter.from(double.class, 0d));
    }

    // endregion

    // region camera

    private void move(double lat, double lng, double zoom, double bearing, double pitch, boolean animated) {
        notify("onCameraWillChange", boolean.class, animated);
        latitude = Math.max(-85.05112878, Math.min(85.05112878, lat));
        longitude = lng;
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        this.bearing = ((bearing % 360) + 360) % 360;
        this.pitch = Math.max(minPitch, Math.min(maxPitch, pitch));
        notify("onCameraIsChanging");
        notify("onCameraDidChange", boolean.class, animated);
        notify("onDidFinishRenderingFrame", true);
        // The renderer draws the camera's new state once more in its next frame, 16 ms on.
        main.postDelayed(() -> notify("onDidFinishRenderingFrame", true), 16);
    }

    @Implementation
    protected void nativeJumpTo(double angle, double lat, double lng, double pitch, double zoom, double[] padding) {
        move(lat, lng, zoom, angle, pitch, false);
    }

    @Implementation
    protected void nativeEaseTo(double angle, double lat, double lng, long duration, double pitch, double zoom, double[] padding, boolean easing) {
        move(lat, lng, zoom, angle, pitch, true);
    }

    @Implementation
    protected void nativeFlyTo(double angle, double lat, double lng, long duration, double pitch, double zoom, double[] padding) {
        move(lat, lng, zoom, angle, pitch, true);
    }

    @Implementation
    protected CameraPosition nativeGetCameraPosition() {
        return new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).bearing(bearing).tilt(pitch).build();
    }

    @Implementation
    protected void nativeSetLatLng(double lat, double lng, double[] padding, long duration) {
        move(lat, lng, zoom, bearing, pitch, duration > 0);
    }

    @Implementation
    protected LatLng nativeGetLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Implementation
    protected void nativeMoveBy(double dx, double dy, long duration) {
        LatLng c = latLng(width / 2.0 - dx, height / 2.0 - dy);
        move(c.getLatitude(), c.getLongitude(), zoom, bearing, pitch, duration > 0);
    }

    @Implementation
    protected void nativeSetZoom(double zoom, double cx, double cy, long duration) {
        move(latitude, longitude, zoom, bearing, pitch, duration > 0);
    }

    @Implementation
    protected double nativeGetZoom() {
        return zoom;
    }

    @Implementation
    protected void nativeResetZoom() {
        move(latitude, longitude, 0, bearing, pitch, false);
    }

    @Implementation
    protected void nativeSetPitch(double pitch, long duration) {
        move(latitude, longitude, zoom, bearing, pitch, duration > 0);
    }

    @Implementation
    protected double nativeGetPitch() {
        return pitch;
    }

    @Implementation
    protected void nativeSetBearing(double degrees, long duration) {
        move(latitude, longitude, zoom, degrees, pitch, duration > 0);
    }

    @Implementation
    protected void nativeSetBearingXY(double degrees, double fx, double fy, long duration) {
        move(latitude, longitude, zoom, degrees, pitch, duration > 0);
    }

    @Implementation
    protected double nativeGetBearing() {
        return bearing;
    }

    @Implementation
    protected void nativeResetNorth() {
        move(latitude, longitude, zoom, 0, pitch, false);
    }

    @Implementation
    protected void nativeResetPosition() {
        move(0, 0, 0, 0, 0, false);
    }

    @Implementation
    protected void nativeSetMinZoom(double zoom) {
        minZoom = zoom;
    }

    @Implementation
    protected double nativeGetMinZoom() {
        return minZoom;
    }

    @Implementation
    protected void nativeSetMaxZoom(double zoom) {
        maxZoom = zoom;
    }

    @Implementation
    protected double nativeGetMaxZoom() {
        return maxZoom;
    }

    @Implementation
    protected void nativeSetMinPitch(double pitch) {
        minPitch = pitch;
    }

    @Implementation
    protected double nativeGetMinPitch() {
        return minPitch;
    }

    @Implementation
    protected void nativeSetMaxPitch(double pitch) {
        maxPitch = pitch;
    }

    @Implementation
    protected double nativeGetMaxPitch() {
        return maxPitch;
    }

    @Implementation
    protected CameraPosition nativeGetCameraForLatLngBounds(LatLngBounds bounds, double top, double left, double bottom, double right, double bearing, double tilt) {
        double[] ne = world(bounds.getLatNorth(), bounds.getLonEast(), 0);
        double[] sw = world(bounds.getLatSouth(), bounds.getLonWest(), 0);
        double spanX = Math.abs(ne[0] - sw[0]);
        double spanY = Math.abs(ne[1] - sw[1]);
        double scale = Math.min((width - left - right) / Math.max(spanX, 1e-9), (height - top - bottom) / Math.max(spanY, 1e-9));
        double fit = Math.max(minZoom, Math.min(maxZoom, Math.log(scale) / Math.log(2)));
        LatLng center = unworld((ne[0] + sw[0]) / 2, (ne[1] + sw[1]) / 2, 0);
        return new CameraPosition.Builder().target(center).zoom(fit).bearing(bearing).tilt(tilt).build();
    }

    @Implementation
    protected TransitionOptions nativeGetTransitionOptions() {
        return transition;
    }

    @Implementation
    protected void nativeSetTransitionOptions(TransitionOptions options) {
        transition = options;
    }

    // endregion

    // region projection (Web Mercator, logical pixels)

    private static double[] world(double lat, double lng, double zoom) {
        double size = TILE_SIZE * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return new double[]{(lng + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private static LatLng unworld(double x, double y, double zoom) {
        double size = TILE_SIZE * Math.pow(2, zoom);
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    private double[] screen(double lat, double lng) {
        double[] c = world(latitude, longitude, zoom);
        double[] p = world(lat, lng, zoom);
        double dx = p[0] - c[0];
        double dy = p[1] - c[1];
        double b = Math.toRadians(bearing);
        return new double[]{width / 2.0 + dx * Math.cos(b) + dy * Math.sin(b), height / 2.0 - dx * Math.sin(b) + dy * Math.cos(b)};
    }

    private LatLng latLng(double x, double y) {
        double[] c = world(latitude, longitude, zoom);
        double rx = x - width / 2.0;
        double ry = y - height / 2.0;
        double b = Math.toRadians(bearing);
        return unworld(c[0] + rx * Math.cos(b) - ry * Math.sin(b), c[1] + rx * Math.sin(b) + ry * Math.cos(b), zoom);
    }

    @Implementation
    protected PointF nativePixelForLatLng(double lat, double lon) {
        double[] s = screen(lat, lon);
        return new PointF((float) s[0], (float) s[1]);
    }

    @Implementation
    protected LatLng nativeLatLngForPixel(float x, float y) {
        return latLng(x, y);
    }

    @Implementation
    protected void nativePixelsForLatLngs(double[] input, double[] output, float pixelRatio) {
        for (int i = 0; i + 1 < input.length; i += 2) {
            double[] s = screen(input[i], input[i + 1]);
            output[i] = s[0] * pixelRatio;
            output[i + 1] = s[1] * pixelRatio;
        }
    }

    @Implementation
    protected void nativeLatLngsForPixels(double[] input, double[] output, float pixelRatio) {
        for (int i = 0; i + 1 < input.length; i += 2) {
            LatLng l = latLng(input[i] / pixelRatio, input[i + 1] / pixelRatio);
            output[i] = l.getLatitude();
            output[i + 1] = l.getLongitude();
        }
    }

    @Implementation
    protected double nativeGetMetersPerPixelAtLatitude(double lat, double zoom) {
        return Math.cos(Math.toRadians(lat)) * 2 * Math.PI * EARTH_RADIUS / (TILE_SIZE * Math.pow(2, zoom));
    }

    @Implementation
    protected ProjectedMeters nativeProjectedMetersForLatLng(double lat, double lng) {
        double northing = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
        return new ProjectedMeters(northing, EARTH_RADIUS * Math.toRadians(lng));
    }

    @Implementation
    protected LatLng nativeLatLngForProjectedMeters(double northing, double easting) {
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(northing / EARTH_RADIUS)) - Math.PI / 2), Math.toDegrees(easting / EARTH_RADIUS));
    }

    // endregion

    // region layers, sources and images

    private int indexOf(String layerId) {
        for (int i = 0; i < layers.size(); i++) if (ShadowLayer.of(layers.get(i)).id.equals(layerId)) return i;
        return -1;
    }

    private Layer adding(long layerPtr) {
        Layer layer = ShadowLayer.layer(layerPtr);
        if (layer == null || indexOf(ShadowLayer.of(layer).id) >= 0) {
            throw new CannotAddLayerException("Layer " + (layer == null ? layerPtr : ShadowLayer.of(layer).id) + " already exists");
        }
        return layer;
    }

    @Implementation
    protected Layer[] nativeGetLayers() {
        return layers.toArray(new Layer[0]);
    }

    @Implementation
    protected Layer nativeGetLayer(String layerId) {
        int i = indexOf(layerId);
        return i < 0 ? null : layers.get(i);
    }

    @Implementation
    protected void nativeAddLayer(long layerPtr, String before) {
        Layer layer = adding(layerPtr);
        int i = before == null ? -1 : indexOf(before);
        layers.add(i < 0 ? layers.size() : i, layer);
    }

    @Implementation
    protected void nativeAddLayerAbove(long layerPtr, String above) {
        Layer layer = adding(layerPtr);
        int i = indexOf(above);
        layers.add(i < 0 ? layers.size() : i + 1, layer);
    }

    @Implementation
    protected void nativeAddLayerAt(long layerPtr, int index) {
        Layer layer = adding(layerPtr);
        layers.add(Math.max(0, Math.min(index, layers.size())), layer);
    }

    @Implementation
    protected boolean nativeRemoveLayer(long layerPtr) {
        return layers.remove(ShadowLayer.layer(layerPtr));
    }

    @Implementation
    protected boolean nativeRemoveLayerAt(int index) {
        if (index < 0 || index >= layers.size()) return false;
        layers.remove(index);
        return true;
    }

    @Implementation
    protected Source[] nativeGetSources() {
        return sources.values().toArray(new Source[0]);
    }

    @Implementation
    protected Source nativeGetSource(String sourceId) {
        return sources.get(sourceId);
    }

    @Implementation
    protected void nativeAddSource(Source source, long sourcePtr) {
        String id = ShadowSource.of(source).id;
        if (sources.containsKey(id)) throw new CannotAddSourceException("Source " + id + " already exists");
        sources.put(id, source);
    }

    @Implementation
    protected boolean nativeRemoveSource(Source source, long sourcePtr) {
        String id = ShadowSource.of(source).id;
        for (Layer layer : layers) if (id.equals(ShadowLayer.of(layer).sourceId)) return false;
        return sources.remove(id) != null;
    }

    @Implementation
    protected void nativeAddImage(String name, Bitmap bitmap, float pixelRatio, boolean sdf) {
        images.put(name, bitmap);
    }

    @Implementation
    protected void nativeAddImages(Image[] added) {
        for (Image image : added) {
            int w = ReflectionHelpers.getField(image, "width");
            int h = ReflectionHelpers.getField(image, "height");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
            byte[] pixels = ReflectionHelpers.getField(image, "buffer");
            if (pixels != null && pixels.length >= w * h * 4 && w > 0 && h > 0) bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            images.put(ReflectionHelpers.getField(image, "name"), bitmap);
        }
    }

    @Implementation
    protected void nativeRemoveImage(String name) {
        images.remove(name);
    }

    @Implementation
    protected Bitmap nativeGetImage(String name) {
        return images.get(name);
    }

    @Implementation
    protected long[] nativeQueryPointAnnotations(RectF rect) {
        return new long[0];
    }

    @Implementation
    protected long[] nativeQueryShapeAnnotations(RectF rect) {
        return new long[0];
    }

    // endregion

    // region queries

    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForPoint(float x, float y, String[] layerIds, Object[] filter) {
        return query(new RectF(x, y, x, y), layerIds, filter);
    }

    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForBox(float left, float top, float right, float bottom, String[] layerIds, Object[] filter) {
        return query(new RectF(left, top, right, bottom), layerIds, filter);
    }

    /** The features of the asked (else all) visible layers under the box, topmost layer first. */
    private Feature[] query(RectF box, String[] layerIds, Object[] filter) {
        List<String> asked = layerIds == null ? Collections.emptyList() : Arrays.asList(layerIds);
        JsonElement queryFilter = filter == null ? null : ShadowLayer.GSON.toJsonTree(filter);
        List<Feature> hits = new ArrayList<>();
        for (int i = layers.size() - 1; i >= 0; i--) {
            ShadowLayer layer = ShadowLayer.of(layers.get(i));
            if (!asked.isEmpty() && !asked.contains(layer.id)) continue;
            if (!layer.isVisible() || zoom < layer.minZoom || zoom >= layer.maxZoom) continue;
            Source source = sources.get(layer.sourceId);
            if (source == null) continue;
            for (Feature f : ShadowSource.of(source).features) {
                if (StyleExpressions.passes(layer.filter, f, zoom) && StyleExpressions.passes(queryFilter, f, zoom)
                    && hit(f.geometry(), box) && !hits.contains(f)) {
                    hits.add(f);
                }
            }
        }
        return hits.toArray(new Feature[0]);
    }

    private boolean hit(Geometry g, RectF box) {
        if (g instanceof Point) return near(Collections.singletonList((Point) g), box, POINT_HIT_RADIUS);
        if (g instanceof MultiPoint) return near(((MultiPoint) g).coordinates(), box, POINT_HIT_RADIUS);
        if (g instanceof LineString) return near(((LineString) g).coordinates(), box, 3);
        if (g instanceof MultiLineString) {
            for (List<Point> line : ((MultiLineString) g).coordinates()) if (near(line, box, 3)) return true;
            return false;
        }
        if (g instanceof Polygon) return inside(((Polygon) g).coordinates(), box);
        if (g instanceof MultiPolygon) {
            for (List<List<Point>> polygon : ((MultiPolygon) g).coordinates()) if (inside(polygon, box)) return true;
        }
        return false;
    }

    /** Whether a vertex or a segment of the points comes within the radius of the box. */
    private boolean near(List<Point> points, RectF box, double radius) {
        double[] prev = null;
        for (Point p : points) {
            double[] s = screen(p.latitude(), p.longitude());
            if (distance(s, s, box) <= radius || (prev != null && distance(prev, s, box) <= radius)) return true;
            prev = s;
        }
        return false;
    }

    private static double distance(double[] a, double[] b, RectF box) {
        double cx = (box.left + box.right) / 2.0;
        double cy = (box.top + box.bottom) / 2.0;
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((cx - a[0]) * dx + (cy - a[1]) * dy) / len));
        double px = a[0] + t * dx;
        double py = a[1] + t * dy;
        double ox = Math.max(0, Math.max(box.left - px, px - box.right));
        double oy = Math.max(0, Math.max(box.top - py, py - box.bottom));
        return Math.hypot(ox, oy);
    }

    /** Whether the box's centre lies in the polygon's outer ring, or one of its vertices in the box. */
    private boolean inside(List<List<Point>> rings, RectF box) {
        if (rings.isEmpty()) return false;
        double cx = (box.left + box.right) / 2.0;
        double cy = (box.top + box.bottom) / 2.0;
        boolean in = false;
        List<Point> ring = rings.get(0);
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = screen(ring.get(i).latitude(), ring.get(i).longitude());
            double[] b = screen(ring.get(j).latitude(), ring.get(j).longitude());
            if (box.contains((float) a[0], (float) a[1]) && box.width() > 0) return true;
            if ((a[1] > cy) != (b[1] > cy) && cx < (b[0] - a[0]) * (cy - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
        }
        return in;
    }

    // endregion
}
