// Stand-in for a DRM licence server (DRMtoday's Widevine proxy included): a local HTTP server (the JDK's
// com.sun.net.httpserver) under the default licence's domain. It answers a key request ({"kids":[hex...]}) with a
// licence holding its keys for those ids, only for the auth token it is given; through the DRMtoday proxy path the
// licence comes wrapped as {"license": base64}. Anything else is refused with 403.
package host.drm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WidevineLicenseServer implements AutoCloseable {
    /** Each request as path, then headers, then body. */
    public final List<Object[]> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> keys;
    private final String token;
    private final String host;
    private final HttpServer server;

    public WidevineLicenseServer(String host, Map<String, String> keys, String token) throws IOException {
        this.keys = keys;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        this.host = host;
    }

    public String url(String path) {
        return "http://" + host + ":" + server.getAddress().getPort() + "/" + path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        requests.add(new Object[] {path, exchange.getRequestHeaders(), body});
        byte[] answer = null;
        try {
            if (exchange.getRequestMethod().equals("POST") && token.equals(exchange.getRequestHeaders().getFirst("x-dt-auth-token"))) {
                JSONArray kids = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("kids");
                JSONArray licence = new JSONArray();
                for (int i = 0; i < kids.length(); i++) {
                    String key = keys.get(kids.getString(i));
                    if (key == null) throw new IllegalArgumentException("unknown key id");
                    licence.put(new JSONObject().put("kid", kids.getString(i)).put("k", key));
                }
                answer = new JSONObject().put("keys", licence).toString().getBytes(StandardCharsets.UTF_8);
                if (path.contains("license-proxy-widevine")) {
                    answer = new JSONObject().put("license", Base64.getEncoder().encodeToString(answer)).toString()
                        .getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            answer = null;
        }
        exchange.sendResponseHeaders(answer == null ? 403 : 200, answer == null ? -1 : answer.length);
        if (answer != null) exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
