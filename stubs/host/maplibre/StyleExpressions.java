// Stand-in for libmaplibre's style expression engine: evaluates layer and query filters on GeoJSON features.
package host.maplibre;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.maplibre.geojson.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class StyleExpressions {

    private StyleExpressions() {
    }

    /** Whether the feature passes the filter (a null filter passes all). */
    static boolean passes(JsonElement filter, Feature feature, double zoom) {
        return filter == null || filter.isJsonNull() || Boolean.TRUE.equals(eval(filter, feature, zoom));
    }

    static Object eval(JsonElement e, Feature f, double zoom) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) return value(e);
        if (e.isJsonObject()) return e;
        JsonArray a = e.getAsJsonArray();
        if (a.size() == 0 || !a.get(0).isJsonPrimitive()) return list(a);
        String op = a.get(0).getAsString();
        if (isLegacy(op, a)) return legacy(op, a, f);
        switch (op) {
            case "literal": return a.get(1).isJsonArray() ? list(a.get(1).getAsJsonArray()) : value(a.get(1));
            case "get": return property(f, str(eval(a.get(1), f, zoom)));
            case "has": return f.hasProperty(str(eval(a.get(1), f, zoom)));
            case "!has": return !f.hasProperty(str(eval(a.get(1), f, zoom)));
            case "id": return f.id();
            case "geometry-type": return f.geometry() == null ? null : f.geometry().type();
            case "zoom": return zoom;
            case "!": return !Boolean.TRUE.equals(eval(a.get(1), f, zoom));
            case "all":
                for (int i = 1; i < a.size(); i++) if (!Boolean.TRUE.equals(eval(a.get(i), f, zoom))) return false;
                return true;
            case "any":
                for (int i = 1; i < a.size(); i++) if (Boolean.TRUE.equals(eval(a.get(i), f, zoom))) return true;
                return false;
            case "none":
                for (int i = 1; i < a.size(); i++) if (Boolean.TRUE.equals(eval(a.get(i), f, zoom))) return false;
                return true;
            case "==": return same(eval(a.get(1), f, zoom), eval(a.get(2), f, zoom));
            case "!=": return !same(eval(a.get(1), f, zoom), eval(a.get(2), f, zoom));
            case "<": case ">": case "<=": case ">=":
                return compare(op, eval(a.get(1), f, zoom), eval(a.get(2), f, zoom));
            case "in": {
                Object needle = eval(a.get(1), f, zoom);
                Object hay = eval(a.get(2), f, zoom);
                if (hay instanceof String) return needle != null && ((String) hay).contains(str(needle));
                if (hay instanceof List) for (Object o : (List<?>) hay) if (same(needle, o)) return true;
                return false;
            }
            case "case":
                for (int i = 1; i + 1 < a.size(); i += 2) if (Boolean.TRUE.equals(eval(a.get(i), f, zoom))) return eval(a.get(i + 1), f, zoom);
                return eval(a.get(a.size() - 1), f, zoom);
            case "match": {
                Object input = eval(a.get(1), f, zoom);
                for (int i = 2; i + 1 < a.size(); i += 2) {
                    Object labels = eval(a.get(i), f, zoom);
                    boolean hit = labels instanceof List ? ((List<?>) labels).stream().anyMatch(l -> same(input, l)) : same(input, labels);
                    if (hit) return eval(a.get(i + 1), f, zoom);
                }
                return eval(a.get(a.size() - 1), f, zoom);
            }
            case "coalesce":
                for (int i = 1; i < a.size(); i++) {
                    Object v = eval(a.get(i), f, zoom);
                    if (v != null) return v;
                }
                return null;
            case "to-string": { Object v = eval(a.get(1), f, zoom); return v == null ? "" : str(v); }
            // Null or a boolean reaches Double.valueOf here and throws, as does any non-numeric
            // string; MapLibre's to-number turns null and false into 0 and true into 1.
            case "to-number": { Object v = eval(a.get(1), f, zoom); return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(str(v)); }
            case "to-boolean": { Object v = eval(a.get(1), f, zoom); return v != null && !Boolean.FALSE.equals(v) && !"".equals(v) && !Objects.equals(v, 0.0); }
            // An unknown operator evaluates to null here, so a filter using one quietly fails;
            // MapLibre rejects an unknown expression name when the style or filter is parsed.
            default: return null;
        }
    }

    /** Filters written in the legacy form, ["==", "key", value] and so on. */
    private static boolean isLegacy(String op, JsonArray a) {
        if (a.size() < 2 || !a.get(1).isJsonPrimitive() || !a.get(1).getAsJsonPrimitive().isString()) return false;
        if (op.equals("has") || op.equals("!has")) return a.size() == 2;
        if (!op.matches("==|!=|<|>|<=|>=|in|!in")) return false;
        for (int i = 2; i < a.size(); i++) if (!a.get(i).isJsonPrimitive()) return false;
        return true;
    }

    private static Object legacy(String op, JsonArray a, Feature f) {
        String key = a.get(1).getAsString();
        // $type gives the geometry's GeoJSON type as it stands, so a MultiPolygon never equals
        // "Polygon" in this stub, whereas MapLibre's legacy filters fold multi-geometries into
        // Point, LineString or Polygon.
        Object v = key.equals("$type") ? f.geometry().type() : key.equals("$id") ? f.id() : property(f, key);
        switch (op) {
            case "has": return f.hasProperty(key);
            case "!has": return !f.hasProperty(key);
            case "==": return same(v, value(a.get(2)));
            case "!=": return !same(v, value(a.get(2)));
            case "in": case "!in": {
                boolean in = false;
                for (int i = 2; i < a.size(); i++) in |= same(v, value(a.get(i)));
                return op.equals("in") == in;
            }
            default: return compare(op, v, value(a.get(2)));
        }
    }

    private static Object property(Feature f, String key) {
        JsonObject p = f.properties();
        if (p == null || key == null || !p.has(key)) return null;
        JsonElement e = p.get(key);
        return e.isJsonArray() ? list(e.getAsJsonArray()) : e.isJsonPrimitive() ? value(e) : e.isJsonNull() ? null : e;
    }

    private static List<Object> list(JsonArray a) {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.isJsonArray() ? list(e.getAsJsonArray()) : value(e));
        return l;
    }

    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsDouble();
        return p.getAsString();
    }

    private static String str(Object o) {
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    private static boolean same(Object x, Object y) {
        if (x instanceof Number && y instanceof Number) return ((Number) x).doubleValue() == ((Number) y).doubleValue();
        return Objects.equals(x, y);
    }

    private static boolean compare(String op, Object x, Object y) {
        int c;
        if (x instanceof Number && y instanceof Number) c = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        else if (x instanceof String && y instanceof String) c = ((String) x).compareTo((String) y);
        else return false;
        switch (op) {
            case "<": return c < 0;
            case ">": return c > 0;
            case "<=": return c <= 0;
            default: return c >= 0;
        }
    }
}
