// Stand-in for the native side of Geometry in libmultiplatform: shapes (Shape) built from
// coordinates or GeoJSON, with their type, bounding box, enclosing circle and inside checks.
package host.pointr;

import com.brabevel.core.geometry.GeoCircle;
import com.brabevel.core.geometry.GeoLineString;
import com.brabevel.core.geometry.GeoMultiLineString;
import com.brabevel.core.geometry.GeoMultiPoint;
import com.brabevel.core.geometry.GeoMultiPolygon;
import com.brabevel.core.geometry.GeoPoint;
import com.brabevel.core.geometry.GeoPolygon;
import com.brabevel.core.geometry.Geometry;
import com.brabevel.core.geometry.GeometryCollection;
import com.brabevel.core.geometry.GeometryType;
import com.brabevel.core.positioning.model.BoundingBox;
import com.brabevel.core.util.CppSharedPtr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.geometry.Geometry", isInAndroidSdk = false)
public class ShadowGeometry {

    static final double EARTH_RADIUS = 6371000.0;

    /** A geometry of the core: its points ({lat, lon}), holes, parts and, for a circle, radius. */
    static final class Shape {
        final GeometryType type;
        final List<double[]> points = new ArrayList<>();
        final List<List<double[]>> inners = new ArrayList<>();
        final List<Shape> parts = new ArrayList<>();
        double radius;

        Shape(GeometryType type) {
            this.type = type;
        }

        static Shape point(double lat, double lon) {
            Shape s = new Shape(GeometryType.Point);
            s.points.add(new double[]{lat, lon});
            return s;
        }

        /** Every point of the shape and its parts. */
        List<double[]> allPoints() {
            List<double[]> all = new ArrayList<>(points);
            for (Shape part : parts) all.addAll(part.allPoints());
            return all;
        }

        boolean contains(double[] at) {
            switch (type) {
                case Circle: return distance(points.get(0), at) <= radius;
                case Polygon: {
                    if (!inRing(points, at)) return false;
                    for (List<double[]> inner : inners) if (inRing(inner, at)) return false;
                    return true;
                }
                case LineString: {
                    for (int i = 1; i < points.size(); i++) if (onSegment(points.get(i - 1), points.get(i), at)) return true;
                    return false;
                }
                case Point:
                case MultiPoint: {
                    for (double[] p : points) if (distance(p, at) < 0.01) return true;
                    return false;
                }
                default: {
                    for (Shape part : parts) if (part.contains(at)) return true;
                    return false;
                }
            }
        }
    }

    /** Great-circle metres between two {lat, lon} points (haversine). */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Ray casting over a ring of {lat, lon} points. */
    private static boolean inRing(List<double[]> ring, double[] at) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = ring.get(i);
            double[] b = ring.get(j);
            if ((a[1] > at[1]) != (b[1] > at[1]) && at[0] < (b[0] - a[0]) * (at[1] - a[1]) / (b[1] - a[1]) + a[0]) inside = !inside;
        }
        return inside;
    }

    /** Within a centimetre of the segment from a to b. */
    private static boolean onSegment(double[] a, double[] b, double[] at) {
        double along = distance(a, at) + distance(at, b) - distance(a, b);
        return along < 0.01;
    }

    static Shape shape(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    static double[] coordinate(GeoPoint point) {
        return shape(point.cppSharedPtr).points.get(0);
    }

    static List<double[]> coordinates(List<GeoPoint> points) {
        List<double[]> found = new ArrayList<>();
        for (GeoPoint p : points) found.add(coordinate(p));
        return found;
    }

    static List<GeoPoint> geoPoints(List<double[]> points) {
        List<GeoPoint> found = new ArrayList<>();
        for (double[] p : points) found.add(new GeoPoint(NativeCore.handle(Shape.point(p[0], p[1]))));
        return found;
    }

    /** The SDK's class for a shape. */
    static Geometry wrap(Shape s) {
        CppSharedPtr ptr = NativeCore.handle(s);
        switch (s.type) {
            case Point: return new GeoPoint(ptr);
            case Circle: return new GeoCircle(ptr);
            case Polygon: return new GeoPolygon(ptr);
            case MultiPolygon: return new GeoMultiPolygon(ptr);
            case LineString: return new GeoLineString(ptr);
            case MultiPoint: return new GeoMultiPoint(ptr);
            case MultiLineString: return new GeoMultiLineString(ptr);
            default: return new GeometryCollection(ptr);
        }
    }

    // ---- GeoJSON ----

    private static List<double[]> ring(JSONArray coordinates) throws JSONException {
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < coordinates.length(); i++) {
            points.add(new double[]{coordinates.getJSONArray(i).getDouble(1), coordinates.getJSONArray(i).getDouble(0)});
        }
        return points;
    }

    private static Shape polygon(JSONArray rings) throws JSONException {
        Shape s = new Shape(GeometryType.Polygon);
        s.points.addAll(ring(rings.getJSONArray(0)));
        for (int i = 1; i < rings.length(); i++) s.inners.add(ring(rings.getJSONArray(i)));
        return s;
    }

    /** A GeoJSON geometry or feature ([lon, lat] coordinates); a circle is a point with a radius. */
    static Shape parse(JSONObject o) throws JSONException {
        String type = o.getString("type");
        if (type.equals("Feature")) {
            Shape s = parse(o.getJSONObject("geometry"));
            JSONObject properties = o.optJSONObject("properties");
            if (s.type == GeometryType.Point && properties != null && properties.has("radius")) {
                Shape circle = new Shape(GeometryType.Circle);
                circle.points.addAll(s.points);
                circle.radius = properties.getDouble("radius");
                return circle;
            }
            return s;
        }
        Shape s = new Shape(GeometryType.valueOf(type));
        JSONArray c = o.optJSONArray("coordinates");
        switch (s.type) {
            case Point:
            case Circle:
                s.points.add(new double[]{c.getDouble(1), c.getDouble(0)});
                s.radius = o.optDouble("radius", 0);
                return s;
            case LineString:
            case MultiPoint:
                s.points.addAll(ring(c));
                return s;
            case Polygon:
                return polygon(c);
            case MultiLineString:
                for (int i = 0; i < c.length(); i++) {
                    Shape line = new Shape(GeometryType.LineString);
                    line.points.addAll(ring(c.getJSONArray(i)));
                    s.parts.add(line);
                }
                return s;
            case MultiPolygon:
                for (int i = 0; i < c.length(); i++) s.parts.add(polygon(c.getJSONArray(i)));
                return s;
            default:
                JSONArray geometries = o.getJSONArray("geometries");
                for (int i = 0; i < geometries.length(); i++) s.parts.add(parse(geometries.getJSONObject(i)));
                return s;
        }
    }

    @Implementation
    protected static Geometry fromJson0(String json) {
        try {
            return wrap(parse(new JSONObject(json)));
        } catch (JSONException | IllegalArgumentException e) {
            throw new IllegalArgumentException("not a geometry: " + json, e);
        }
    }

    // ---- every geometry ----

    @Implementation
    protected GeometryType getType0(CppSharedPtr geometryPtr) {
        return shape(geometryPtr).type;
    }

    @Implementation
    protected BoundingBox getBoundingBox0(CppSharedPtr geometryPtr) {
        Shape s = shape(geometryPtr);
        double north = -90, south = 90, east = -180, west = 180;
        for (double[] p : s.allPoints()) {
            north = Math.max(north, p[0]);
            south = Math.min(south, p[0]);
            east = Math.max(east, p[1]);
            west = Math.min(west, p[1]);
        }
        // A circle reaches its radius beyond its centre.
        double dLat = Math.toDegrees(s.radius / EARTH_RADIUS);
        double dLon = dLat / Math.cos(Math.toRadians((north + south) / 2));
        return new BoundingBox(north + dLat, east + dLon, south - dLat, west - dLon);
    }

    /** Centred on the bounding box, reaching the farthest point. */
    @Implementation
    protected GeoCircle getEnclosingCircle0(CppSharedPtr geometryPtr) {
        Shape s = shape(geometryPtr);
        if (s.type == GeometryType.Circle) return new GeoCircle(geometryPtr);
        BoundingBox box = getBoundingBox0(geometryPtr);
        Shape circle = new Shape(GeometryType.Circle);
        double[] centre = {(box.getNorthLatitude() + box.getSouthLatitude()) / 2, (box.getEastLongitude() + box.getWestLongitude()) / 2};
        circle.points.add(centre);
        for (double[] p : s.allPoints()) circle.radius = Math.max(circle.radius, distance(centre, p));
        return new GeoCircle(NativeCore.handle(circle));
    }

    @Implementation
    protected boolean getIsInside1(CppSharedPtr location, CppSharedPtr geometryPtr) {
        return shape(geometryPtr).contains(shape(location).points.get(0));
    }
}
