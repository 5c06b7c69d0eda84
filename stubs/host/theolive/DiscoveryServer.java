// Stand-in for THEOlive's discovery endpoint: a local HTTP server (the JDK's com.sun.net.httpserver) under the default
// licence's domain, which the tests' hosts file resolves to the loopback address. It answers GET <base>/<id> with the
// distribution of the channel that the id names, built from the channels it was told to publish: the channel's
// endpoints (an HESP and/or an HLS stream) and target latency; a published channel without a stream has no endpoints;
// an unknown id is answered 404. It keeps each request's path and query.
package host.theolive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import host.web.MediaServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DiscoveryServer implements AutoCloseable {
    private static final String BASE = "/v2/distributions/";

    /** The requests as the server got them: path and query. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> channels = new ConcurrentHashMap<>();
    private final HttpServer server;

    public DiscoveryServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE, this::serve);
        server.start();
    }

    /** The discovery URL that a player's THEOlive configuration names. */
    public String discoveryUrl() {
        return "http://" + MediaServer.HOST + ":" + server.getAddress().getPort() + BASE;
    }

    /** Publishes a channel with its streams (either may be null) and its target latency in seconds (or null). */
    public void publish(String id, String hespSrc, String hlsSrc, Double targetLatency) {
        try {
            JSONObject channel = new JSONObject().put("targetLatency", targetLatency == null ? JSONObject.NULL : targetLatency);
            if (hespSrc != null || hlsSrc != null) {
                channel.put("endpoint", new JSONObject().put("hespSrc", hespSrc == null ? JSONObject.NULL : hespSrc)
                    .put("hlsSrc", hlsSrc == null ? JSONObject.NULL : hlsSrc).put("weight", 1).put("priority", 1));
            }
            channels.put(id, channel);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path + "?" + exchange.getRequestURI().getQuery());
        String id = path.substring(BASE.length());
        JSONObject channel = channels.get(id);
        if (channel == null || !exchange.getRequestMethod().equals("GET")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body;
        try {
            JSONArray endpoints = new JSONArray();
            if (channel.has("endpoint")) endpoints.put(channel.get("endpoint"));
            body = new JSONObject().put("id", id).put("name", "Channel " + id).put("deleted", false)
                .put("targetLatency", channel.get("targetLatency")).put("endpoints", endpoints)
                .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        MediaServer.respond(exchange, body);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
