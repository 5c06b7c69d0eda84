// Stand-in for the indoor-maps cloud that the native core fetches from: a small local HTTP server
// that serves one site from site.json (next to this file) and refuses every licence validation.
package host.pointr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PointrCloud {

    static final String VALIDATE_PATH = "/licence/validate";
    static final String SITES_PATH = "/content/sites";
    static final String ANALYTICS_PATH = "/analytics/events";
    static final String STYLE_FILE = "/style.json";

    private final HttpServer server;
    private final String data;
    /** Requests received, as "METHOD path". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Analytics events received, as JSON. */
    public final List<String> events = new CopyOnWriteArrayList<>();

    private PointrCloud(String data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the cloud on 127.0.0.1 and a free port with the site data file. */
    public static PointrCloud start() throws IOException {
        PointrCloud cloud = new PointrCloud(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8));
        cloud.server.start();
        return cloud;
    }

    /** The base URL to put into PTRParams. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static File dataFile() {
        // Tests run in app/, the tools from the repository root.
        for (String path : new String[]{"../stubs/host/pointr/site.json", "stubs/host/pointr/site.json"}) {
            File file = new File(path);
            if (file.isFile()) return file;
        }
        throw new IllegalStateException("site.json not found");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        if (path.equals(VALIDATE_PATH)) {
            respond(exchange, 403, "{\"error\":\"licence refused\"}");
        } else if (path.equals(ANALYTICS_PATH)) {
            try (java.io.InputStream in = exchange.getRequestBody()) {
                events.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            respond(exchange, 200, "{}");
        } else if (path.equals(SITES_PATH)) {
            respond(exchange, 200, siteList());
        } else if (path.startsWith(SITES_PATH + "/") && path.endsWith(STYLE_FILE)
                && site(path.substring(SITES_PATH.length() + 1, path.length() - STYLE_FILE.length())) != null) {
            respond(exchange, 200, style(site(path.substring(SITES_PATH.length() + 1, path.length() - STYLE_FILE.length()))));
        } else if (path.startsWith(SITES_PATH + "/") && site(path.substring(SITES_PATH.length() + 1)) != null) {
            respond(exchange, 200, site(path.substring(SITES_PATH.length() + 1)).toString());
        } else {
            respond(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** The client and its sites with buildings and levels; a site's content comes on its own. */
    private String siteList() {
        try {
            JSONObject list = new JSONObject(data);
            JSONArray sites = list.getJSONArray("sites");
            for (int i = 0; i < sites.length(); i++) {
                JSONObject site = sites.getJSONObject(i);
                site.remove("pois");
                site.remove("groups");
                site.remove("graph");
                site.remove("beacons");
                site.remove("geofences");
            }
            return list.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The map style of a site: style.json beside this file, its POI source holding the site's POIs
     * as point features (fid, eid, sid, bid, lvl, name, typeCode).
     */
    private static String style(JSONObject site) {
        try {
            JSONObject style = new JSONObject(new String(Files.readAllBytes(new File(dataFile().getParentFile(), "style.json").toPath()), StandardCharsets.UTF_8));
            JSONArray features = new JSONArray();
            JSONArray pois = site.getJSONArray("pois");
            for (int i = 0; i < pois.length(); i++) {
                JSONObject poi = pois.getJSONObject(i);
                JSONObject properties = new JSONObject().put("fid", poi.getString("fid")).put("eid", poi.getString("eid"))
                    .put("sid", site.getString("fid")).put("bid", poi.getString("building")).put("lvl", poi.getInt("level"))
                    .put("name", poi.getString("name")).put("typeCode", poi.getString("type"));
                JSONObject point = new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(poi.getDouble("lon")).put(poi.getDouble("lat")));
                features.put(new JSONObject().put("type", "Feature").put("geometry", point).put("properties", properties));
            }
            style.getJSONObject("sources").getJSONObject("source_pois_ptr").getJSONObject("data").put("features", features);
            style.put("center", new JSONArray().put(site.getDouble("lon")).put(site.getDouble("lat")));
            return style.toString();
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A site with all its content, or null. */
    private JSONObject site(String fid) {
        try {
            JSONArray sites = new JSONObject(data).getJSONArray("sites");
            for (int i = 0; i < sites.length(); i++) {
                if (sites.getJSONObject(i).getString("fid").equals(fid)) return sites.getJSONObject(i);
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
